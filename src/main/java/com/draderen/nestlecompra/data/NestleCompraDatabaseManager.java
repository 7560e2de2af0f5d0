/*
 * Stores and queries the shopping-list app's SQLite data through five tables: suggestion words,
 * categories, lists, list items and coupons. The `database` and `context` fields come from
 * DatabaseManager, and most methods skip work or return a default when `database` is null. Most
 * list methods take a list name and first turn it into its numeric id with getListIdByName. Item
 * rows point at their list through id_list. An item row with a non-null background colour counts
 * as a category header inside that list. Some methods read or change static instances of
 * SplashActivity and ProductsListActivity, so those screens must exist before these methods are
 * called.
 */
package com.draderen.nestlecompra.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.View;

import com.draderen.library.database.DatabaseManager;
import com.draderen.nestlecompra.ProductsListActivity;
import com.draderen.nestlecompra.R;
import com.draderen.nestlecompra.SplashActivity;
import com.draderen.nestlecompra.utils.Item;

import java.util.ArrayList;

/**
 * Adds the app's table schema and data access on top of DatabaseManager, which receives the
 * context, file name and version.
 */
public class NestleCompraDatabaseManager extends DatabaseManager {

	// ----------------------------------------------------------------
	// DATABASE TABLES NAMES
	// ----------------------------------------------------------------
	public static final String DATABASE_TABLE_WORDS = "KeyWord";
	public static final String DATABASE_TABLE_CATEGORIES = "Category";
	public static final String DATABASE_TABLE_LISTS = "List";
	public static final String DATABASE_TABLE_LIST_ITEMS = "ProductList";
	public static final String DATABASE_TABLE_COUPONS = "Coupons";
	public static final String DATABASE_TABLE_LIST_PRODUCTS = "List_Products";
	/**
	 * Column order used by the list queries: index 0 is the id and index 1 is the name, which
	 * getAllListsNames reads.
	 */
	private String[] query_lists = new String[] { LIST_ID, LIST_NAME,
			LIST_SHARED, LIST_CREATION_DATE, LIST_SHARED_DATE, LIST_MODIFY_DATE };

	// ----------------------------------------------------------------
	// DATABASE KEY WORDS TABLE COLUMN NAMES
	// ----------------------------------------------------------------
	public static final String KEY_WORD_NAME = "word_name";
	/**
	 * Holds 1 when the word is a brand product and 0 otherwise, as written by addPrerecordedWord.
	 */
	public static final String KEY_WORD_IS_NESTLE = "word_isNestle";
	/**
	 * Kept as text, so getLastSuggestionDate sorts it by string order rather than by numeric
	 * value.
	 */
	public static final String KEY_WORD_DATE = "word_date";

	// ----------------------------------------------------------------
	// DATABASE COUPONS TABLE COLUMN NAMES
	// ----------------------------------------------------------------
	public static final String COUPONS_OFFER_CODE = "coupons_offerCode";
	public static final String COUPONS_OFFER_TITLE = "coupons_offerTitle";
	public static final String COUPONS_OFFER_DISCOUNT = "coupons_offerDiscount";
	public static final String COUPONS_OFFER_DESCRIPTION = "coupons_offerDescription";
	public static final String COUPONS_OFFER_IMAGE_BIG_URL = "coupons_offerImageBig";
	public static final String COUPONS_OFFER_IMAGE_SMALL_URL = "coupons_offerImageSmall";
	/**
	 * The position value passed to createCoupon.
	 */
	public static final String COUPONS_POSITION = "coupons_position";

	// ----------------------------------------------------------------
	// DATABASE LIST TABLE COLUMN NAMES
	// ----------------------------------------------------------------
	public static final String LIST_ID = "list_id";
	public static final String LIST_NAME = "list_name";
	public static final String LIST_SHARED = "list_shared";
	/**
	 * Set from System.currentTimeMillis when the list is created.
	 */
	public static final String LIST_CREATION_DATE = "list_creation_date";
	public static final String LIST_SHARED_DATE = "list_shared_date";
	/**
	 * Refreshed by updateModifyListDate, and used as the newest-first sort key for list queries.
	 */
	public static final String LIST_MODIFY_DATE = "list_modify_date";

	// ----------------------------------------------------------------
	// DATABASE LIST ITEMS TABLE COLUMN NAMES
	// ----------------------------------------------------------------
	public static final String LIST_ITEM_ID = "id_item";
	/**
	 * Id of the list that owns the row; together with a name this identifies an item inside a
	 * list.
	 */
	public static final String LIST_ITEM_LIST_ID = "id_list";
	public static final String LIST_ITEM_NAME = "list_item_name";
	public static final String LIST_ITEM_QUANTITY = "list_item_quantity";
	/**
	 * Strike-through state stored as an integer, changed by updateProductState.
	 */
	public static final String LIST_ITEM_ISSTROKE = "list_item_is_stroke";
	/**
	 * Display order within a list; updateItemsPosition rewrites it as 0, 1, 2 and so on.
	 */
	public static final String LIST_ITEM_POSITION = "list_item_position";
	public static final String LIST_ITEM_IS_PREDEFINED_CATEGORY = "list_item_ispredefined_category";
	/**
	 * A non-null value marks the row as a category header rather than a product.
	 */
	public static final String LIST_ITEM_BG_COLOR = "list_item_position_color";

	// ----------------------------------------------------------------
	// DATABASE CATEGORIES TABLE COLUMN NAMES
	// ----------------------------------------------------------------
	public static final String CATEGORY_ID = "id_cat";
	public static final String CATEGORY_NAME = "cat_name";
	public static final String CATEGORY_BG_COLOR = "cat_bgcolor";
	/**
	 * 1 for categories loaded from resources; 0 for user categories and for any category saved
	 * through updateCategory.
	 */
	public static final String CATEGORY_IS_PREDEFINED = "cat_predefined";
	public static final String CATEGORY_PREDEFINED_ORDER_POSITION = "cat_predefined_order_position";

	// ----------------------------------------------------------------
	// TABLE CREATION
	// ----------------------------------------------------------------
	private static final String DATABASE_WORDS_CREATE = "CREATE TABLE IF NOT EXISTS "
			+ DATABASE_TABLE_WORDS
			+ " ("
			+ KEY_WORD_NAME
			+ " TEXT PRIMARY KEY,"
			+ KEY_WORD_IS_NESTLE
			+ " INTEGER,"
			+ KEY_WORD_DATE + " TEXT);";

	/**
	 * The name column has no UNIQUE constraint, so the ignore-on-conflict inserts into this table
	 * add a row on every call.
	 */
	private static final String DATABASE_CATEGORIES_CREATE = "CREATE TABLE IF NOT EXISTS "
			+ DATABASE_TABLE_CATEGORIES
			+ " ("
			+ CATEGORY_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ CATEGORY_NAME
			+ " TEXT, "
			+ CATEGORY_BG_COLOR
			+ " TEXT, "
			+ CATEGORY_IS_PREDEFINED
			+ " INTEGER, "
			+ CATEGORY_PREDEFINED_ORDER_POSITION + " INTEGER" + ");";

	/**
	 * Quantity is stored as free text, not a number.
	 */
	private static final String DATABASE_LISTITEMS_CREATE = "CREATE TABLE IF NOT EXISTS "
			+ DATABASE_TABLE_LIST_ITEMS
			+ " ("
			+ LIST_ITEM_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ LIST_ITEM_LIST_ID
			+ " INTEGER, "
			+ LIST_ITEM_NAME
			+ " TEXT, "
			+ LIST_ITEM_QUANTITY
			+ " TEXT,"
			+ LIST_ITEM_ISSTROKE
			+ " INTEGER,"
			+ LIST_ITEM_POSITION
			+ " INTEGER, "
			+ LIST_ITEM_BG_COLOR
			+ " TEXT, "
			+ LIST_ITEM_IS_PREDEFINED_CATEGORY + " INTEGER);";

	/**
	 * The id autoincrements unless createList or updateList supplies one explicitly.
	 */
	private static final String DATABASE_LIST_CREATE = "CREATE TABLE IF NOT EXISTS "
			+ DATABASE_TABLE_LISTS
			+ " ("
			+ LIST_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ LIST_NAME
			+ " TEXT, "
			+ LIST_SHARED
			+ " INTEGER, "
			+ LIST_CREATION_DATE
			+ " INTEGER, "
			+ LIST_SHARED_DATE
			+ " INTEGER, "
			+ LIST_MODIFY_DATE
			+ " INTEGER);";

	/**
	 * The coupon code is the primary key, so createCoupon with a code that already exists leaves
	 * the stored row unchanged.
	 */
	private static final String DATABASE_COUPONS_CREATE = "CREATE TABLE IF NOT EXISTS "
			+ DATABASE_TABLE_COUPONS
			+ " ("
			+ COUPONS_OFFER_CODE
			+ " INTEGER PRIMARY KEY, "
			+ COUPONS_OFFER_TITLE
			+ " TEXT, "
			+ COUPONS_OFFER_DISCOUNT
			+ " INTEGER, "
			+ COUPONS_OFFER_DESCRIPTION
			+ " TEXT, "
			+ COUPONS_OFFER_IMAGE_BIG_URL
			+ " TEXT, "
			+ COUPONS_OFFER_IMAGE_SMALL_URL
			+ " TEXT, " + COUPONS_POSITION + " INTEGER);";

	// ----------------------------------------------------------------
	// METHODS
	// ----------------------------------------------------------------
	public NestleCompraDatabaseManager(Context context, String name, int version) {
		// Delegates all setup to DatabaseManager.
		super(context, name, version);
	}

	/**
	 * Every statement uses IF NOT EXISTS, so onCreate can safely run again on an existing file, as
	 * onUpgrade does.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		db.execSQL(DATABASE_WORDS_CREATE);
		db.execSQL(DATABASE_CATEGORIES_CREATE);
		db.execSQL(DATABASE_LISTITEMS_CREATE);
		db.execSQL(DATABASE_LIST_CREATE);
		db.execSQL(DATABASE_COUPONS_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Only the suggestion-word table is dropped and rebuilt on a version change. The other
		// tables keep their rows, and because of IF NOT EXISTS they are only created if they are
		// missing.
		db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_WORDS);
		onCreate(db);
	}

	/**
	 * Converts the boolean to 1 or 0. A word that is already stored keeps its old row because of
	 * CONFLICT_IGNORE, and nothing is written when `database` is null.
	 */
	public void addPrerecordedWord(String word, boolean isNestle, String date) {

		ContentValues content_value = new ContentValues();
		if (isNestle) {
			content_value.put(KEY_WORD_IS_NESTLE, 1);
		} else {
			content_value.put(KEY_WORD_IS_NESTLE, 0);
		}
		content_value.put(KEY_WORD_NAME, word);
		content_value.put(KEY_WORD_DATE, date);
		if (database != null) {
			database.insertWithOnConflict(DATABASE_TABLE_WORDS, null,
					content_value, SQLiteDatabase.CONFLICT_IGNORE);
		}
	}

	/**
	 * Looks up an exact word. It returns true only when a row exists and its flag equals 1; an
	 * unknown word returns false.
	 */
	public boolean checkIfIsNestleProduct(String word) {

		Cursor c = (database.rawQuery("SELECT DISTINCT " + KEY_WORD_IS_NESTLE
				+ " FROM " + DATABASE_TABLE_WORDS + " WHERE "
				+ KEY_WORD_NAME + " = ?", new String[] { word }));
		if (c != null && c.moveToFirst()) {

			if (c.getInt(0) == 1) {
				c.close();
				return true;
			}

		}
		if (c != null)
			c.close();
		return false;
	}

	/**
	 * Prefix search on suggestion words. If getNestle is 1, every matching word is returned; any
	 * other value also filters on the flag. For example, textSearch "le" with getNestle 0 returns
	 * words starting with "le" whose flag is 0. The result is an empty list when nothing matches
	 * or `database` is null.
	 */
	public ArrayList<String> getCursorMatches(String textSearch, int getNestle) {

		Cursor c = null;
		ArrayList<String> items = new ArrayList<String>();

		if (database != null) {
			if (getNestle == 1) {
				c = database.rawQuery("SELECT DISTINCT " + KEY_WORD_NAME
						+ " FROM " + DATABASE_TABLE_WORDS + " WHERE "
						+ KEY_WORD_NAME + " LIKE ?",
						new String[] { textSearch + "%" });
			} else {
				c = database.rawQuery("SELECT DISTINCT " + KEY_WORD_NAME
						+ " FROM " + DATABASE_TABLE_WORDS + " WHERE "
						+ KEY_WORD_NAME + " LIKE ? and " + KEY_WORD_IS_NESTLE
						+ " = ?", new String[] { textSearch + "%",
						getNestle + "" });
			}

			if (c != null && c.moveToFirst()) {
				do {
					items.add(c.getString(0));
				} while (c.moveToNext());
			}
			c.close();
		}

		return items;
	}

	// return last date from the whole database
	public String getLastSuggestionDate() {
		// Only the first column is read; the other two do not affect the result.
		String[] query_params = new String[] { KEY_WORD_DATE, KEY_WORD_NAME,
				KEY_WORD_IS_NESTLE };
		Cursor c;
		if (database != null) {
			// The rows are sorted by date text, newest first, and the first row gives the latest
			// date.
			c = database.query(DATABASE_TABLE_WORDS, query_params,
					KEY_WORD_DATE + " IS NOT NULL ", null, null, null,
					KEY_WORD_DATE + " DESC");
			if (c != null && c.moveToFirst()) {
				try { return c.getString(0); } finally { c.close(); }
			}
			if (c != null) c.close();
		}
		// "0" is returned when no row has a date or `database` is null.
		return "0";
	}

	/**
	 * Saves one coupon with its display position and returns the row id from insertWithOnConflict
	 * cut down to int. It returns 0 when `database` is null.
	 */
	public int createCoupon(Coupon coupon, int position) {

		ContentValues content_value = new ContentValues();
		content_value.put(COUPONS_OFFER_CODE, coupon.code);
		content_value.put(COUPONS_OFFER_TITLE, coupon.title);
		content_value.put(COUPONS_OFFER_DISCOUNT, coupon.discount);
		content_value.put(COUPONS_OFFER_DESCRIPTION, coupon.offerDescription);
		content_value.put(COUPONS_OFFER_IMAGE_BIG_URL, coupon.big_image_url);
		content_value.put(COUPONS_OFFER_IMAGE_SMALL_URL, coupon.small_image_url);
		content_value.put(COUPONS_POSITION, position);

		long result_id = 0;

		if (database != null) {
			result_id = database.insertWithOnConflict(DATABASE_TABLE_COUPONS,
					null, content_value, SQLiteDatabase.CONFLICT_IGNORE);
		}
		return (int) result_id;
	}

	/**
	 * The cursor columns are, in order: title, description, discount, big image, small image and
	 * code. The caller must close the cursor. Any failure is rethrown wrapped in a
	 * RuntimeException.
	 */
	public Cursor getAllCoupons() {

		String[] query_params = new String[] { COUPONS_OFFER_TITLE,
				COUPONS_OFFER_DESCRIPTION, COUPONS_OFFER_DISCOUNT,
				COUPONS_OFFER_IMAGE_BIG_URL, COUPONS_OFFER_IMAGE_SMALL_URL,
				COUPONS_OFFER_CODE };

		try {
			return database.query(DATABASE_TABLE_COUPONS, query_params, null,
					null, null, null, null, null);
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Removes every coupon row; a null where clause matches all rows.
	 */
	public void deleteAllCoupons() {
		database.delete(DATABASE_TABLE_COUPONS, null, null);
	}

	// LIST functions

	public int createList(String listId, String list_name, long sharedDate,
			int shared_value) {

		// When listId is null, the column is left out and SQLite assigns the next autoincrement
		// id.
		ContentValues content_value = new ContentValues();
		if (listId != null) {

			content_value.put(LIST_ID, listId);
		}

		content_value.put(LIST_NAME, list_name);
		content_value.put(LIST_SHARED, shared_value);
		// Creation and modify dates come from two separate clock reads, so they can differ by a
		// few milliseconds.
		content_value.put(LIST_CREATION_DATE, System.currentTimeMillis());
		content_value.put(LIST_MODIFY_DATE, System.currentTimeMillis());
		// The shared date is written only when it is positive; otherwise the column stays NULL.
		if (sharedDate > 0) {
			content_value.put(LIST_SHARED_DATE, sharedDate);

		}
		long result_id = 0;

		if (database != null) {
			result_id = database.insertWithOnConflict(DATABASE_TABLE_LISTS,
					null, content_value, SQLiteDatabase.CONFLICT_IGNORE);
		}
		// Returns the new row id cut down to int, or 0 when `database` is null.
		return (int) result_id;
	}

	/**
	 * Deletes the list's items first and then the list row, both by the id found for the name. An
	 * unknown name gives id -1, so both deletes target rows with id -1.
	 */
	public void deleteList(String listname) {
		String WHERE;

		int listId;
		listId = getListIdByName(listname);

		WHERE = "(" + LIST_ITEM_LIST_ID + "= " + listId + ")";
		database.delete(DATABASE_TABLE_LIST_ITEMS, WHERE, null);

		WHERE = "(" + LIST_ID + "= " + listId + ")";
		database.delete(DATABASE_TABLE_LISTS, WHERE, null);
	}

	/**
	 * Returns true when a list row with this id exists.
	 */
	public boolean existsList(int listId){
		Cursor c = database.rawQuery("SELECT " + LIST_NAME + " FROM "
				+ DATABASE_TABLE_LISTS + " WHERE " + LIST_ID + " ="+listId, null);
		if (c != null && c.moveToFirst()) {
			if (c.getCount() > 0){
				c.close();
				return true;
			}
			c.close();
		}
		return false;
	}
	
	/**
	 * newListId must not be null. An empty string keeps the current id, and any other value
	 * renames the list's id. The items are moved to the new id first, and then the list row is
	 * updated. Because of CONFLICT_REPLACE, a row that already holds the target id is replaced.
	 */
	public void updateList(String listname, String newListId, String update,
			int shared) {

		int listId = getListIdByName(listname);

		ContentValues content_value = new ContentValues();
		if (newListId.length() > 0) {
			content_value.put(LIST_ID, newListId);
		}
		content_value.put(LIST_SHARED, shared);
		// The update value is written into the shared-date column as given.
		content_value.put(LIST_SHARED_DATE, update);
		String where;
		where = "list_id = " + listId;

		if (newListId.length() > 0) {
			// The old id is looked up again here, before the list row changes, so that the item
			// rows still match it.
			updateProductListId(getListIdByName(listname) + "", newListId + "");
		}
		database.updateWithOnConflict(DATABASE_TABLE_LISTS, content_value,
				where, null, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Stamps the named list with the current time, which moves it to the top of getAllLists.
	 */
	public void updateModifyListDate(String listname) {

		int listId = getListIdByName(listname);

		ContentValues content_value = new ContentValues();

		content_value.put(LIST_MODIFY_DATE, System.currentTimeMillis());
		String where;
		where = "list_id = " + listId;
		database.updateWithOnConflict(DATABASE_TABLE_LISTS, content_value,
				where, null, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Moves the items to the new id before updating the list row. The row is matched by name, so
	 * every list with this name gets the id.
	 */
	public void updateListId(String listname, String listId) {

		ContentValues content_value = new ContentValues();

		content_value.put(LIST_ID, listId);
		updateProductListId(getListIdByName(listname) + "", listId);
		String where;
		where = "list_name = ?";
		database.updateWithOnConflict(DATABASE_TABLE_LISTS, content_value,
				where, new String[] { listname },
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Finds the id using the old name and then renames that row. Later lookups must use newName.
	 */
	public void updateListTitle(String lastName, String newName) {
		int listId = getListIdByName(lastName);

		ContentValues content_value = new ContentValues();

		content_value.put(LIST_NAME, newName);
		String where;
		where = "list_id = " + listId;
		database.updateWithOnConflict(DATABASE_TABLE_LISTS, content_value,
				where, null, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Returns true only if the list exists and its shared flag is 1.
	 */
	public boolean isShareList(int listId) {
		Cursor c = database.rawQuery("SELECT DISTINCT " + LIST_SHARED
				+ " FROM " + DATABASE_TABLE_LISTS + " WHERE " + LIST_ID
				+ " = " + listId, null);

		if (c != null && c.moveToFirst()) {

			if (c.getInt(0) == 1) {
				c.close();
				return true;
			}
			c.close();
		}
		return false;
	}

	/**
	 * Returns the number of list rows using count(*). It returns -1 when the query fails or gives
	 * no row.
	 */
	public int getListCount() {
		try {
			Cursor c = database.query(false, DATABASE_TABLE_LISTS,
					new String[] { "count(*)" }, null, null, null, null, null,
					null);

			if (c != null && c.moveToFirst()) {
				return c.getInt(0);
			}

		} catch (Throwable e) {
			Log.e(e.getLocalizedMessage(), e.getMessage());

		}

		return -1;
	}

	/**
	 * Returns lists with the most recently modified first. The caller owns the cursor, and
	 * failures are wrapped in a RuntimeException.
	 */
	public Cursor getAllLists() {
		try {
			return database.query(DATABASE_TABLE_LISTS, query_lists, null,
					null, null, null, LIST_MODIFY_DATE + " DESC");

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns distinct rows whose shared flag is 1, in no set order.
	 */
	public Cursor getAllSharedLists() {

		try {
			return database.query(true, DATABASE_TABLE_LISTS, query_lists,
					LIST_SHARED + "= 1", null, null, null, null, null);

		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}

	// get names of all lists
	public ArrayList<String> getAllListsNames() {
		ArrayList<String> listNames = new ArrayList<String>();

		Cursor c = null;

		try {
			c = database.query(DATABASE_TABLE_LISTS, query_lists, null, null,
					null, null, LIST_MODIFY_DATE + " DESC");

			if (c != null && c.moveToFirst()) {
				do {

					listNames.add(c.getString(1));
				} while (c.moveToNext());
			}
		} catch (Throwable e) {
			Log.e(e.getLocalizedMessage(), e.getMessage());

			listNames = null;

		}

		return listNames;

	}

	/**
	 * Exact name match; if several lists share the name, the first row returned wins. It returns
	 * -1 when there is no match or `database` is null.
	 */
	public int getListIdByName(String listName) {
		if (database != null) {
			Cursor c = (database.rawQuery("SELECT DISTINCT " + LIST_ID
					+ " FROM " + DATABASE_TABLE_LISTS + " WHERE " + LIST_NAME
					+ " = ?", new String[] { listName }));
			if (c != null && c.moveToFirst()) {
				try { return c.getInt(0); } finally { c.close(); }
			}
			c.close();
		}
		return -1;
	}

	/**
	 * listid is inserted directly into the SQL, so it must be numeric text. It throws
	 * IllegalArgumentException when there is no matching row or `database` is null.
	 */
	public String getListNameById(String listid) {
		if (database != null) {
			Cursor c = (database.rawQuery(
					"SELECT DISTINCT " + LIST_NAME + " FROM "
							+ DATABASE_TABLE_LISTS + " WHERE " + LIST_ID
							+ " = " + listid, null));
			if (c != null && c.moveToFirst()) {
				return c.getString(0);
			}
			c.close();
		}
		throw new IllegalArgumentException("Cannot get list name by id");
	}

	// get shared date of the list
	public int getUpdateDateList(String listid) {
		if (database != null) {
			Cursor c = (database.rawQuery("SELECT DISTINCT " + LIST_SHARED_DATE
					+ " FROM " + DATABASE_TABLE_LISTS + " WHERE " + LIST_ID
					+ " = " + listid, null));
			if (c != null && c.moveToFirst()) {
				return c.getInt(0);
			}
			c.close();
		}
		return -1;

	}

	/**
	 * Returns the zero-based index of the first name that matches regardless of case, in the order
	 * the query returns rows. For example, with rows "Casa", "Oficina", "Fin de semana", the name
	 * "oficina" gives 1. It returns -1 when nothing matches.
	 */
	public int getListPosition(String listName) {
		if (database != null) {
			Cursor c = (database.rawQuery("SELECT DISTINCT " + LIST_NAME
					+ " FROM " + DATABASE_TABLE_LISTS, null));
			int index = 0;
			if (c != null && c.moveToFirst()) {
				do {
					if (c.getString(0).equalsIgnoreCase(listName)) {
						return index;
					}
					index++;
				} while (c.moveToNext());
			}
			c.close();
		}
		return -1;
	}

	/**
	 * Removes every item and category row of the list but keeps the list row itself.
	 */
	public void clearList(String listName) {
		int listId = getListIdByName(listName);
		String where;
		where = LIST_ITEM_LIST_ID + "='" + listId + "'";
		database.delete(DATABASE_TABLE_LIST_ITEMS, where, null);
	}

	// ----------------------------------------------------------------
	// CATEGORIES
	// ----------------------------------------------------------------
	public void addPredefinedCategories() {

		// Uses the context held by DatabaseManager to read the resource arrays.
		Resources resources = this.context.getResources();
		// If the shared preferences are not loaded, SplashActivity.shareInstance must exist,
		// because it is used to load them.
		if (SplashActivity.NestlelistaCompraSharedPreferences == null) {
			SplashActivity.shareInstance.initSharedPreferences();
		}

		// One ContentValues is reused; each pass overwrites all four keys before the insert.
		ContentValues content_value = new ContentValues();

		// The colours array must have at least as many entries as the names array. Each category's
		// order position is its index in the resource array.
		for (int i = 0; i < resources.getStringArray(R.array.predefined_categories).length; i++) {
			content_value.put(CATEGORY_NAME,
					resources.getStringArray(R.array.predefined_categories)[i]);
			content_value
					.put(CATEGORY_BG_COLOR,
							resources
									.getStringArray(R.array.predefined_categories_colors)[i]);
			content_value.put(CATEGORY_IS_PREDEFINED, 1);
			content_value.put(CATEGORY_PREDEFINED_ORDER_POSITION, i);

			if (database != null) {
				database.insertWithOnConflict(DATABASE_TABLE_CATEGORIES, null,
						content_value, SQLiteDatabase.CONFLICT_IGNORE);
			}
		}
	}

	/**
	 * Stores a user category with its name in upper case and the predefined flag at 0. It returns
	 * the row id from insertWithOnConflict.
	 */
	public long addNewCategory(String category_name, String bg_color_image,
			String listName, int order) {

		ContentValues content_value = new ContentValues();

		content_value.put(CATEGORY_NAME, category_name.toUpperCase());
		content_value.put(CATEGORY_BG_COLOR, bg_color_image);
		content_value.put(CATEGORY_IS_PREDEFINED, 0);
		content_value.put(CATEGORY_PREDEFINED_ORDER_POSITION, order);

		return database.insertWithOnConflict(DATABASE_TABLE_CATEGORIES,
				null, content_value, SQLiteDatabase.CONFLICT_IGNORE);
	}

	/**
	 * Returns every category in query order. Each Category is built from name, colour, predefined
	 * flag and order; the id column is read but not passed on.
	 */
	public ArrayList<Category> getAllCategories() {

		Cursor c = null;
		String[] query_params = new String[] { CATEGORY_ID, CATEGORY_NAME,
				CATEGORY_BG_COLOR, CATEGORY_IS_PREDEFINED,
				CATEGORY_PREDEFINED_ORDER_POSITION };
		ArrayList<Category> categories = new ArrayList<Category>();

		c = database.query(false, DATABASE_TABLE_CATEGORIES, query_params,
				null, null, null, null, null, null);
		if (c != null && c.moveToFirst()) {
			do {
				categories.add(new Category(c.getString(1), c.getString(2), c
						.getInt(3), c.getInt(4)));
			} while (c.moveToNext());
		}

		return categories;
	}

	/**
	 * Same mapping as getAllCategories, but only for rows whose predefined flag is 1.
	 */
	public ArrayList<Category> getPredefinedCategories() {

		Cursor c = null;
		String[] query_params = new String[] { CATEGORY_ID, CATEGORY_NAME,
				CATEGORY_BG_COLOR, CATEGORY_IS_PREDEFINED,
				CATEGORY_PREDEFINED_ORDER_POSITION };
		ArrayList<Category> categories = new ArrayList<Category>();

		c = database.query(true, DATABASE_TABLE_CATEGORIES, query_params,
				CATEGORY_IS_PREDEFINED + "= 1", null, null, null, null, null);
		if (c != null) {
			if (c != null && c.moveToFirst()) {

				do {
					categories.add(new Category(c.getString(1), c.getString(2),
							c.getInt(3), c.getInt(4)));
				} while (c.moveToNext());
				c.close();
			}
		}

		return categories;
	}

	/**
	 * Loads all categories and scans them for a name that matches regardless of case. It returns
	 * the first match, or null when the loop runs to the end.
	 */
	public Category getCategoryByName(String category_name) {
		int i = 0;
		ArrayList<Category> cats = getAllCategories();
		for (i = 0; i < cats.size(); i++) {
			if (cats.get(i).getName().equalsIgnoreCase(category_name)) {
				break;
			}

		}
		if (i < cats.size())
			return cats.get(i);
		else
			return null;

	}

	/**
	 * Rows are matched by the old name cat_name, upper-cased as addNewCategory stores it. This also hides the new category layout, so
	 * ProductsListActivity.shareInstance must be set.
	 */
	public void updateCategory(Category category, String cat_name) {

		ContentValues content_value = new ContentValues();
		content_value.put(CATEGORY_NAME, category.getName().toUpperCase());
		content_value.put(CATEGORY_BG_COLOR, category.getBgColor());
		// Saving through this method always marks the category as user-defined.
		content_value.put(CATEGORY_IS_PREDEFINED, 0);
		String where;
		where = CATEGORY_NAME + "= ?";
		database.update(DATABASE_TABLE_CATEGORIES, content_value, where,
				new String[] { cat_name.toUpperCase() });
		ProductsListActivity.shareInstance.newCategoryLayout.setVisibility(View.GONE);

	}
	
	/**
	 * Deletes every category row whose name equals the upper-cased catName.
	 */
	public void deleteCategory(String catName) {
		
		String WHERE;
		WHERE = CATEGORY_NAME + "= ?";

		database.delete(DATABASE_TABLE_CATEGORIES, WHERE, new String[] {
				catName.toUpperCase()});
	}

	// -----------------------------------------
	// ITEMS LIST
	// -----------------------------------------
	public long addListProductItem(ListItem item, String listname,
			int stroke_value, int listId) {

		// Loads the shared preferences only when SplashActivity has an instance and they are not
		// already loaded.
		if (SplashActivity.shareInstance != null
				&& SplashActivity.NestlelistaCompraSharedPreferences == null) {
			SplashActivity.shareInstance.initSharedPreferences();
		}

		ContentValues content_value = new ContentValues();

		// A negative listId means the caller did not know it, so it is looked up by listname.
		if (listId < 0) {
			listId = getListIdByName(listname);
		}
		if (item != null) {
			content_value.put(LIST_ITEM_LIST_ID, listId);
			content_value.put(LIST_ITEM_NAME, item.name);
			content_value.put(LIST_ITEM_QUANTITY, item.quantity);
			content_value.put(LIST_ITEM_ISSTROKE, stroke_value);
			// New rows start at position 0; updateItemsPosition later gives them their real order.
			content_value.put(LIST_ITEM_POSITION, 0);
			content_value.put(LIST_ITEM_IS_PREDEFINED_CATEGORY,
					item.isPredefined);
			content_value.put(LIST_ITEM_BG_COLOR, item.bgColor);

		}
		long last_row = -1;
		if (database != null) {
			last_row = database.insertWithOnConflict(DATABASE_TABLE_LIST_ITEMS,
					null, content_value, SQLiteDatabase.CONFLICT_IGNORE);
		}
		// Returns the new row id, or -1 when `database` is null.
		return last_row;
	}

	/**
	 * Counts the distinct lists whose name starts with listName. For example, "Compra" matches
	 * both "Compra" and "Compra 2", giving 2. It returns 0 when no list matches.
	 */
	public int checkifListExists(String listName) {
		Cursor c = (database.query(true, DATABASE_TABLE_LISTS, query_lists,
				LIST_NAME + " LIKE ?", new String[] { listName + "%" }, null,
				null, null, null));

		if (c != null && c.moveToFirst()) {
			return c.getCount();
		}
		return 0;
	}

	/**
	 * Every element of items must be a ListItem, because each is cast to read its id.
	 */
	public void updateItemsPosition(String listName, ArrayList<Item> items,
			int listId) {

		for (int i = 0; i < items.size(); i++) {
			ContentValues dataToUpdate = new ContentValues();
			// Each row's position becomes its index in items, so the list order on screen becomes
			// the stored order.
			dataToUpdate.put(LIST_ITEM_POSITION, i);
			String where = LIST_ITEM_ID + "= " + ((ListItem) items.get(i)).id;
			database.update(DATABASE_TABLE_LIST_ITEMS, dataToUpdate, where,
					null);
		}

		if (listId < 0) {
			listId = getListIdByName(listName);
		}
		ContentValues dataToUpdate = new ContentValues();
		// Writes back the shared date it just read for this list; if no list matches, -1 is
		// written.
		dataToUpdate.put(LIST_SHARED_DATE,
				getUpdateDateList(listId + ""));
		String where = LIST_ID + "= " + listId;
		database.update(DATABASE_TABLE_LISTS, dataToUpdate, where, null);

		// Looks the list up by listName again, so listName must name the same list even when
		// listId was given.
		updateModifyListDate(listName);
	}

	/**
	 * Updates the row with this id. When updateProduct is true it saves the quantity; otherwise it
	 * saves the background colour, as for a category row. The name is always updated when item is
	 * not null.
	 */
	public void updateItem(String lastName, ListItem item, String listname,
			boolean updateProduct, int id) {

		ContentValues content_value = new ContentValues();
		if (item != null) {

			content_value.put(LIST_ITEM_NAME, item.name);
			if (updateProduct == true) {
				content_value.put(LIST_ITEM_QUANTITY, item.quantity);
			} else {
				content_value.put(LIST_ITEM_BG_COLOR, item.bgColor);

			}
		}
		String where = LIST_ITEM_ID + " = " + id;
		database.update(DATABASE_TABLE_LIST_ITEMS, content_value, where, null);
		// Needs ProductsListActivity.shareInstance to be set, and hides its suggestions background
		// after the write.
		ProductsListActivity.shareInstance.backgroundSuggestionsImage
				.setVisibility(View.GONE);
	}

	/**
	 * Reads the list's rows ordered by position. A row with a colour becomes a category ListItem
	 * built from id, name, predefined flag and colour. Any other row becomes a product ListItem
	 * built from id, name, quantity and strike state.
	 */
	public ArrayList<Item> getProductList(String listName) {
		int listId = getListIdByName(listName);
		Cursor c = null;
		String[] query_params = new String[] { LIST_ITEM_ID, LIST_ITEM_ISSTROKE,
				LIST_ITEM_NAME, LIST_ITEM_QUANTITY, LIST_ITEM_POSITION,
				LIST_ITEM_IS_PREDEFINED_CATEGORY, LIST_ITEM_BG_COLOR };

		ArrayList<Item> list = new ArrayList<Item>();
		try {

			c = database.query(false, DATABASE_TABLE_LIST_ITEMS, query_params,
					LIST_ITEM_LIST_ID + "= " + listId, null, null, null,
					LIST_ITEM_POSITION, null);

			if (c == null) {
				return new ArrayList<Item>();
			} else if (!c.isClosed() && c.moveToFirst()) {
				do {
					ListItem item;
					if (c.getString(6) != null) {
						item = new ListItem(c.getInt(0), c.getString(2),
								c.getInt(5), c.getString(6));
					} else {
						item = new ListItem(c.getInt(0), c.getString(2),
								c.getString(3), c.getInt(1));
					}
					list.add(item);
				} while (c.moveToNext());
				c.close();
			}

		} catch (Throwable e) {
			Log.e(e.getLocalizedMessage(), e.getMessage());
			if (c != null) {
				c.close();
			}
			// The error is logged and then rethrown as a RuntimeException without the original
			// cause.
			throw new RuntimeException();

		} finally {

			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return list;
	}

	public ArrayList<Category> getCategoriesInList(String listName,
			Context context) {
		int listId = getListIdByName(listName);
		Cursor c = null;
		// Column indexes used below: 0 id, 1 stroke, 2 name, 3 quantity, 4 stroke again, 5
		// position, 6 predefined flag, 7 colour.
		String[] query_params = new String[] { LIST_ITEM_ID, LIST_ITEM_ISSTROKE,
				LIST_ITEM_NAME, LIST_ITEM_QUANTITY, LIST_ITEM_ISSTROKE,
				LIST_ITEM_POSITION, LIST_ITEM_IS_PREDEFINED_CATEGORY,
				LIST_ITEM_BG_COLOR };

		ArrayList<Category> list = new ArrayList<Category>();
		try {
			c = database.query(false, DATABASE_TABLE_LIST_ITEMS, query_params,
					LIST_ITEM_LIST_ID + "= " + listId, null, null, null,
					LIST_ITEM_POSITION, null);

			if (c != null && c.moveToFirst()) {
				do {
					if (c.getString(7) != null) {
						// For a predefined category, the index from getOrderFromCatName selects an
						// entry in the resource order array, and that entry is parsed as an int.
						// For a user category, the index itself is used as the order.
						if (c.getInt(6) == 1) {
							String[] orders = context.getResources()
									.getStringArray(
											R.array.predefined_categories_order);
							int pos = ProductsListActivity.shareInstance.getOrderFromCatName(c.getString(2));
							list.add(new Category(c.getString(2), c.getString(7), c.getInt(6), true,
									Integer.parseInt(orders[pos])));
						} else {
							int pos = ProductsListActivity.shareInstance.getOrderFromCatName(c.getString(2));
							list.add(new Category(c.getString(2), c.getString(7), c.getInt(6), true,
									pos));
						}
					}
				} while (c.moveToNext());
			}
		} catch (Throwable e) {
			e.printStackTrace();
			// Any failure, including a missing ProductsListActivity instance, results in an empty
			// list.
			list = new ArrayList<Category>();
		} finally {

			if (c != null) {
				c.close();
			}
		}

		return list;
	}

	/**
	 * Counts the list's category rows whose predefined flag is 0. The query already excludes rows
	 * without a colour, and any failure returns 0.
	 */
	public int getNumberOfNonPredefinedCategoriesInList(String listName) {

		int listId = getListIdByName(listName);
		String[] query_params = new String[] { LIST_ITEM_ID, LIST_ITEM_ISSTROKE,
				LIST_ITEM_NAME, LIST_ITEM_QUANTITY, LIST_ITEM_ISSTROKE,
				LIST_ITEM_POSITION, LIST_ITEM_IS_PREDEFINED_CATEGORY,
				LIST_ITEM_BG_COLOR };

		Cursor c = null;
		int numItems = 0;
		try {
			c = database.query(false, DATABASE_TABLE_LIST_ITEMS, query_params,
					LIST_ITEM_LIST_ID + "= " + listId + " and "
							+ LIST_ITEM_BG_COLOR + " IS NOT NULL ", null, null,
					null, LIST_ITEM_POSITION, null);

			if (c != null && c.moveToFirst()) {
				do {
					if (c.getString(7) != null) {
						if (c.getInt(6) == 0) {
							numItems++;
						}
					}
				} while (c.moveToNext());
			}

		} catch (Throwable e) {
			e.printStackTrace();
			numItems = 0;

		} finally {

			if (c != null) {
				c.close();
			}
		}
		return numItems;
	}

	/**
	 * Returns the stored position of the first category row whose name matches regardless of case.
	 * It returns -1 when there is none or the query fails.
	 */
	public int getCategoryListPosition(String listName, String categoryName) {
		int listId = getListIdByName(listName);
		String[] query_params = new String[] { LIST_ITEM_LIST_ID,
				LIST_ITEM_NAME, LIST_ITEM_POSITION, LIST_ITEM_BG_COLOR };

		Cursor c = null;
		try {
			c = database.query(false, DATABASE_TABLE_LIST_ITEMS, query_params,
					LIST_ITEM_LIST_ID + "= " + listId + " and "
							+ LIST_ITEM_BG_COLOR + " IS NOT NULL ", null, null,
					null, LIST_ITEM_POSITION, null);

			if (c != null && c.moveToFirst()) {
				do {
					if (c.getString(1).equalsIgnoreCase(categoryName)) {
						return c.getInt(2);
					}
				} while (c.moveToNext());
			}

		} catch (Throwable e) {
			Log.e(e.getLocalizedMessage(), e.getMessage());
		} finally {

			if (c != null) {
				c.close();
			}
		}

		return -1;

	}

	/**
	 * Exact name match against the categories table; it returns "" when there is no row or the
	 * query fails.
	 */
	public String getCategoryColorByName(String categoryName) {
		String[] query_params = new String[] { CATEGORY_NAME, CATEGORY_BG_COLOR };
		Cursor c = null;
		try {

			c = database.query(false, DATABASE_TABLE_CATEGORIES, query_params,
					CATEGORY_NAME + "= ?", new String[] { categoryName }, null,
					null, null, null);
			if (c == null || !c.moveToFirst()) {
				return "";
			} else {
				return c.getString(1);
			}

		} catch (Throwable e) {
			Log.e(e.getLocalizedMessage(), e.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return "";
	}

	/**
	 * position is an index into the list's rows sorted by stored position, including category
	 * rows, not a stored position value. An index out of range returns "".
	 */
	public String getProductName(String listName, int position) {

		int listId = getListIdByName(listName);
		String WHERE = LIST_ITEM_LIST_ID + "= " + listId;
		String[] query_params = new String[] { LIST_ITEM_LIST_ID,
				LIST_ITEM_NAME, LIST_ITEM_POSITION, LIST_ITEM_BG_COLOR };
		Cursor c = null;
		try {

			c = database.query(false, DATABASE_TABLE_LIST_ITEMS, query_params,
					WHERE, null, null, null, LIST_ITEM_POSITION, null);
			if (c == null || !c.moveToPosition(position)) {
				return "";
			} else {
				return c.getString(1);
			}

		} catch (Throwable e) {

			Log.e(e.getLocalizedMessage(), e.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return "";
	}

	/**
	 * Finds where an item should go next to a category boundary. When stroked, it takes the last
	 * category before itemPos and returns its position plus one. Otherwise it takes the first
	 * category after itemPos and returns its position minus one. For example, with categories at 2
	 * and 7 and itemPos 5, the stroked case gives 3 and the other case gives 6.
	 */
	public int getNextCategoryListPosition(String listName, int itemPos,
			boolean isStroked) {

		int listId = getListIdByName(listName);
		String where;
		if (isStroked) {
			where = LIST_ITEM_LIST_ID + "= " + listId + " and "
					+ LIST_ITEM_BG_COLOR + " IS NOT NULL  and "
					+ LIST_ITEM_POSITION + " < " + itemPos;
		} else {
			where = LIST_ITEM_LIST_ID + "= " + listId + " and "
					+ LIST_ITEM_BG_COLOR + " IS NOT NULL  and "
					+ LIST_ITEM_POSITION + " > " + itemPos;
		}
		String[] query_params = new String[] { LIST_ITEM_LIST_ID,
				LIST_ITEM_NAME, LIST_ITEM_POSITION, LIST_ITEM_BG_COLOR };

		Cursor c = null;
		try {

			c = database.query(false, DATABASE_TABLE_LIST_ITEMS, query_params,
					where, null, null, null, LIST_ITEM_POSITION, null);
			// The sentinels -1 for the stroked case and -2 for the other case tell callers that no
			// category was found on that side.
			if (c == null) {
				if (isStroked) {
					return -1;
				} else {
					return -2;
				}

			}
			if (isStroked && c.moveToLast()) {
				return c.getInt(2) + 1;
			}

			else if (c.moveToFirst()) {
				return c.getInt(2) - 1;
			} else {
				if (isStroked) {
					return -1;
				} else {
					return -2;
				}
			}

		} catch (Throwable e) {

			Log.e(e.getLocalizedMessage(), e.getMessage());
			if (isStroked) {
				return -1;
			} else {
				return -2;
			}
		} finally {

			if (c != null) {
				c.close();
			}
		}

	}

	/**
	 * Sets the strike state of a single item row by its id.
	 */
	public void updateProductState(int productId, int stroke) {

		String WHERE;
		WHERE = LIST_ITEM_ID + "= ?";

		ContentValues args = new ContentValues();
		args.put(LIST_ITEM_ISSTROKE, stroke);
		database.update(DATABASE_TABLE_LIST_ITEMS, args, WHERE,
				new String[] { productId + "" });
	}

	/**
	 * Moves every item row from the old list id to the new one. updateList and updateListId call
	 * it before they change the list row.
	 */
	public void updateProductListId(String antListId, String newListId) {

		String WHERE;
		WHERE = LIST_ITEM_LIST_ID + "= ?";

		ContentValues args = new ContentValues();
		args.put(LIST_ITEM_LIST_ID, newListId);

		database.update(DATABASE_TABLE_LIST_ITEMS, args, WHERE,
				new String[] { antListId });
	}

	/**
	 * Returns distinct item rows of the list in no set order, with the same column layout as
	 * getCategoriesInList. The caller must close the cursor.
	 */
	public Cursor getListProducts(int listID) {
		String[] query_params = new String[] { LIST_ITEM_ID, LIST_ITEM_ISSTROKE,
				LIST_ITEM_NAME, LIST_ITEM_QUANTITY, LIST_ITEM_ISSTROKE,
				LIST_ITEM_POSITION, LIST_ITEM_IS_PREDEFINED_CATEGORY,
				LIST_ITEM_BG_COLOR };
		return (database.query(true, DATABASE_TABLE_LIST_ITEMS, query_params,
				LIST_ITEM_LIST_ID + "= " + listID, null, null, null, null,
				null));
	}

	/**
	 * The item is deleted only when its name, list id and row id all match. Failures are logged
	 * and not rethrown.
	 */
	public void deleteListItem(String productName, String listName,
			boolean iscategory, int id) {
		String listID = getListIdByName(listName) + "";
		String WHERE;
		try {

			WHERE = "(" + LIST_ITEM_NAME + "= ?) AND (" + LIST_ITEM_LIST_ID
					+ "= ?) AND (" + LIST_ITEM_ID + " = ?)";
			String[] args = { productName, listID, id + "" };

			database.delete(DATABASE_TABLE_LIST_ITEMS, WHERE, args);
		} catch (Throwable e) {
			Log.e(e.getLocalizedMessage(), e.getMessage());

		}
	}
}
