package com.draderen.library.data;

import android.app.Application;

import com.draderen.library.activity.DraderenActivityListener;

import java.util.List;

/**
 * La clase DraderenApplicationContext define el contexto que 
 * se puede compartir entre todas las Activities de la aplicación.<br>
 * Durante el ciclo de vida de una aplicación se nos permite crear el contexto. 
 * La clase DraderenApplicationContext es la que debe contener todo aquello que se quiera
 * ir creando y destruyendo con el ciclo de vida de la propia aplicación.
 */
public abstract class DraderenApplicationContext extends Application {
	
	/**
	 * Each subclass returns the listeners to use by default. The list is handed back as the
	 * subclass builds it.
	 */
	public abstract List<DraderenActivityListener> getDefaultListeners();

}
