package com.cydeza.barcodescanner.database;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.draderen.library.database.DatabaseManager;

/**
 * Clase para el manejador de la base de datos
 *
 */
@TargetApi(8)
public class BarCodeDatabaseManager extends DatabaseManager {

	public static final String SCANNED_PRODUCT_NAME = "scanned_product_name";
	public static final String SCANNED_PRODUCT_CODE = "scanned_product_code";
	public static final String SCANNED_PRODUCT_UPDATE = "scanned_product_update";

    public static final String DATABASE_TABLE_SCANNED_PRODUCT = "Scanned_product";


    /**
     * The code is the primary key, so the table holds at most one row per scanned code.
     */
    private static final String DATABASE_SCANNED_PRODUCTS_CREATE =
            "CREATE TABLE IF NOT EXISTS "+DATABASE_TABLE_SCANNED_PRODUCT+" ("+ SCANNED_PRODUCT_CODE
                    +" TEXT PRIMARY KEY, "+ SCANNED_PRODUCT_NAME +" TEXT, "+SCANNED_PRODUCT_UPDATE +" TEXT);";


    public BarCodeDatabaseManager(Context context, String database_name,
								  int version) {
		super(context, database_name, version);
	}
	
	@Override
	public void onCreate (SQLiteDatabase database) {
				
		database.execSQL(DATABASE_SCANNED_PRODUCTS_CREATE);
	
	}
    
    @Override
    public void onUpgrade (SQLiteDatabase database, int oldVersion, int newVersion){
        // Any version change drops the table and builds it again, so every stored product is lost
        // on upgrade.
        database.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE_SCANNED_PRODUCT);
        onCreate(database);
    }

    /**
     * Adds a product into the 'Scanned products' table.
     *
     * @param		 name value of the product name
     * @param		 code value of the product code
     * @param		 date value of the product date
     *
     */
    public void addScannedProduct(String name, String code, String date) {

        ContentValues content_value = new ContentValues();

        content_value.put(SCANNED_PRODUCT_NAME, name);
        content_value.put(SCANNED_PRODUCT_CODE, code);
        content_value.put(SCANNED_PRODUCT_UPDATE, date);

        // The insert runs only when the database exists and is open. Otherwise the product is
        // dropped with no error.
        if (database != null && database.isOpen()){

            // With CONFLICT_IGNORE, adding a code that is already stored keeps the first name and
            // date. The row is not updated.
            database.insertWithOnConflict(DATABASE_TABLE_SCANNED_PRODUCT, null, content_value,
                    SQLiteDatabase.CONFLICT_IGNORE);

        }
    }

    /**
     * Get name from product list.
     *
     * @param		 code value of the product code
     * @return 		 the name of the field with the passed code
     */
    public String getScannedProductName(String code) {
        if (database != null) {
            String sql = "SELECT DISTINCT " + SCANNED_PRODUCT_NAME;
            sql += " FROM " + DATABASE_TABLE_SCANNED_PRODUCT;
            sql += " WHERE " + SCANNED_PRODUCT_CODE + " = ? ";

            // A null code becomes the text "null" through String.valueOf, so it looks up that
            // literal code.
            Cursor c = database.rawQuery(sql, new String[] { String.valueOf(code) });
            if (c != null && c.moveToFirst()) {
                String name = c.getString(0);
                c.close();
                return name;
            }
            c.close();
        }
        // The empty string is returned both when no row matches and when there is no database, so
        // callers cannot tell the two apart.
        return "";
    }

    /**
     * Get the date from the last recognized EAN.
     *
     * @return 		 the last date
     */
    public String getLastEanProductDate() {
        if (database != null) {

            String[] query_params = { SCANNED_PRODUCT_UPDATE, SCANNED_PRODUCT_NAME, SCANNED_PRODUCT_CODE };

            String where = SCANNED_PRODUCT_UPDATE + " IS NOT NULL ";

            // The dates are stored as TEXT, so the DESC order compares them as strings. The newest
            // date comes first only if the format sorts as text, with the largest unit first and
            // numbers zero-padded.
            String order_by = SCANNED_PRODUCT_UPDATE + " DESC";


            Cursor c = database.query(DATABASE_TABLE_SCANNED_PRODUCT, query_params, where, null, null,
                    null, order_by);
            if (c != null && c.moveToFirst()) {
                String date = c.getString(0);
                c.close();
                return date;
            }
            if (c != null) {
                c.close();
            }

        }
        // "0" is returned when no row has a date, or when there is no database.
        return "0";
    }
}
