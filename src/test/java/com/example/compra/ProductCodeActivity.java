package com.example.compra;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import com.draderen.library.activity.DraderenActivity;
import com.draderen.library.activity.DraderenActivityAdapter;
import com.draderen.library.activity.DraderenActivityListener;
import com.draderen.library.barcode.BarcodeGenerator;

import java.util.Collections;
import java.util.List;

/** The README's example: a screen that shows a product's EAN-13 and counts its visits. */
public class ProductCodeActivity extends DraderenActivity {

    static class VisitCounter extends DraderenActivityAdapter {
        int visits;

        @Override
        public void onResumeEvent( final Activity source ) {
            visits++;
        }
    }

    final VisitCounter counter = new VisitCounter();

    @Override
    protected List<DraderenActivityListener> getExtraListeners() {
        return Collections.<DraderenActivityListener>singletonList( counter );
    }

    @Override
    protected void onCreate( final Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        final ImageView code = new ImageView( this );
        // Twelve digits: the generator adds the check digit.
        code.setImageDrawable( BarcodeGenerator.generateEANBarcode( "841000081000",
                BarcodeGenerator.TYPE_EAN13, 120, 3, Color.BLACK, Color.WHITE, 24, true ) );
        setContentView( code );
    }
}
