package com.draderen.library.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Wrapper de una base de datos.<br>
 * Los métodos onCreate() y onUpgrade() son llamados por base de datos en creada o upgradada,
 * se deben crear o actualizar todas las tablas necesarias.
 */
public abstract class DatabaseManager {
    
    //
    // Properties
    //
    protected final Context context;
    protected final String databaseName;
    protected final int databaseVersion;
    
	/**
	 * Both stay null until open() runs, and database is null again after close().
	 */
	protected DatabaseHelper databaseHelper;
    protected SQLiteDatabase database;
    

    /**
     * Contruye el controlador para una base de datos.
     * @param context Contexto Android.
     * @param databaseName Nombre de la base de datos.
     * @param databaseVersion Versión actual de la base de datos.
     */
    public DatabaseManager(Context context, String databaseName, int databaseVersion) {
        this.context = context;
        this.databaseName = databaseName;
        this.databaseVersion = databaseVersion;
    }
    
    /**
     * Crea la estructura/tablas de la base de datos.
     * @param db Base de datos a usar.
     */
    public abstract void onCreate(SQLiteDatabase db);

    /**
     * Actualiza la estructura/tablas de la base de datos.
     * @param db Base de datos a usar.
     * @param oldVersion Versión anterior de la base de datos.
     * @param newVersion Nueva versión a la que se quiere actualizar la base de datos.
     */
    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
    
    
    /**
     * Abre la base de datos para posteriormente inseertar o consultar datos.
     * @return La instancia de la base de datos.
     * @throws SQLException Error al ejecutar alguna sentencia SQL.
     */
    public DatabaseManager open() throws SQLException {
    	// Any earlier helper is closed first, so calling open() again does not keep the previous
    	// connection alive. Each call builds a new helper.
    	close();
        databaseHelper = new DatabaseHelper(context);
        // On a new file this runs onCreate. When the stored version is lower than databaseVersion,
        // it runs onUpgrade before returning. SQL failures propagate to the caller.
        database = databaseHelper.getWritableDatabase();
        return this;
    }

    /**
     * Devuelve la base de datos.
     * @return La instancia de la base de datos.
     */
    public SQLiteDatabase getDatabase() {
    	// Null before open() and after close().
    	return database;
    }
    
    /**
     * Indica si la base de datos está abierta.
     * @return "true" si la base de datos está abierta, "false" en caso contrario.
     */
    public boolean isOpen() {
    	// False after close(), and also if the connection was closed elsewhere.
    	return (database != null && database.isOpen());
    }
    
    /**
     * Cierra la base de datos.
     */
    public void close() {
        if(databaseHelper != null) {
        	databaseHelper.close();
        }
    	database = null;
    }
    
    
    /**
     * Non-static because the constructor reads the outer name and version, and the callbacks
     * forward to the outer instance.
     */
    private class DatabaseHelper extends SQLiteOpenHelper {
    	
    	DatabaseHelper(Context context) {
            // A null factory uses the default cursor factory.
            super(context, databaseName, null, databaseVersion);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        	DatabaseManager.this.onCreate(db);
        }
        
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        	DatabaseManager.this.onUpgrade(db, oldVersion, newVersion);
        }
    } 
}
