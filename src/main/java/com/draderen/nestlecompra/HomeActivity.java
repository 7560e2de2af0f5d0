/*
 * Drives the home screen of a shopping-list app: a ViewPager shows the stored lists four per page,
 * and overlays cover tutorials, settings, profile registration, voice commands and a contact
 * picker for sharing a list. List data comes from nestlecompraContext.databaseLists, and UI flags
 * live in the shared preferences held by SplashActivity, which most methods read and commit. Work
 * that talks to the server goes through CallToServer, an AsyncTask whose integer code picks one of
 * addUser, verifyUser, shareList, receiveList, restrictAccess, setSharedListStatus, logOut or
 * getSharedList; those methods post their UI changes back with runOnUiThread. The profile flow
 * runs in order, email then confirmation code then registered view, and the flags emailSent and
 * isRegistered decide where showMyProfileView resumes. ListPagesAdapter rebuilds every page on
 * each notifyDataSetChanged, so callers only have to change the database and then notify.
 */
package com.draderen.nestlecompra;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ViewById;
import com.draderen.library.data.DeviceInfo;
import com.draderen.library.mmm.MMMSavedPreferences;
import com.draderen.library.utils.AlertUtils;
import com.draderen.nestlecompra.adapters.ContactsAdapter;
import com.draderen.nestlecompra.adapters.VoiceCommandListItemsAdapter;
import com.draderen.nestlecompra.data.Category;
import com.cydeza.barcodescanner.database.Fonts;
import com.draderen.nestlecompra.data.ListItem;
import com.draderen.nestlecompra.utils.Functions;
import com.draderen.nestlecompra.utils.Item;
import com.draderen.nestlecompra.utils.SHARED_STATUS;
import com.draderen.nestlecompra.views.EditTextView;
import com.draderen.nestlecompra.views.HomeListsPageAdapterItems;
import com.draderen.nestlecompra.views.PagerView;
import com.draderen.nestlecompra.views.QuickAction;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

@EActivity(R.layout.activity_home)
public class HomeActivity extends TopActivity implements QuickAction.OnActionItemClickListener, TextToSpeech.OnInitListener {

    /**
     * Cached count of stored lists. It is re-read from the database in initComponents and
     * updateNumPages and adjusted by hand when a list is created or deleted. It drives the 40-list
     * limit and the rule that page bullets show only from five lists up.
     */
    public int numListas = 0;
    /**
     * Static so code holding no reference to this activity can reach the pager. The injected view
     * replaces it each time a new HomeActivity lays out its views.
     */
    @ViewById public static ViewPager pager;
    @ViewById public static View newListBg;
    /**
     * Number of pager pages at four lists per page, for example 9 lists give 3 pages. It sizes the
     * bullet indicator and is saved under "numPages" on back press.
     */
    public static int numPages = 1;
    /**
     * Page index saved from the pager before the list set is refreshed in onResume and
     * getSharedList.
     */
    public static int current_page = 0;
    /**
     * Full-width dialog that asks for a new list's name. It is built once in initComponents and
     * shown again by each newList call.
     */
    public Dialog dialogNewListName;
    /**
     * Popup menu with send, share and delete entries in that order. onItemClick relies on this
     * order: 0 sends, 1 shares, 2 deletes.
     */
    public static QuickAction mListQuickAction;
    /**
     * Slot of the list the popup menu acts on within the current page. sendList, accessToList and
     * deleteList pass it to getListTitle when they get no explicit name.
     */
    public int clicked_list;
    public EditTextView listName;
    /**
     * Set once coupons are opened by voice, then passed to CouponsActivity as "startsbyVoice" on
     * every later showCoupons call.
     */
    boolean startsByVoice = false;
    /**
     * Pager adapter. Its notifyDataSetChanged rebuilds every page from the database.
     */
    public ListPagesAdapter mAdapter;

    @ViewById
    public ImageButton configuration;
    @ViewById
    public ImageButton new_list;
    @ViewById
    public static ImageButton share;
    @ViewById
    public ImageButton cancel_name;
    @ViewById
    public ToggleButton speakButton;
    @ViewById
    public ToggleButton voice_tutorial;
    @ViewById
    PagerView pager_bull;
    @ViewById
    public static View titlebar_header_view;

    // Access view
    @ViewById
    RelativeLayout tuto_access;

    @ViewById
    public static FrameLayout contacts_layout;

    // Contacts list
    @ViewById
    TextView contacts_intro;
    @ViewById
    ListView contacts_list;
    @ViewById
    EditTextView contact_name_et;

    // New list elements
    public Animation animScaleBottomLeft;
    public Animation animScaleTopRight;
    public Animation animScaleTopLeft;
    public Animation animScaleBottomRight;

    // Tutorial views
    @ViewById
    FrameLayout tutorials_layout;
    @ViewById
    RelativeLayout tuto_home;
    @ViewById
    RelativeLayout tuto_list;
    @ViewById
    ImageView tuto_overlay_home;

    // Config views
    @ViewById
    FrameLayout config_layout;
    @ViewById
    TextView config_title;
    @ViewById
    TextView config_see_tutorial;
    @ViewById
    public ToggleButton toggle_activate_recommendations;
    @ViewById
    TextView config_recommend_nestle;
    @ViewById
    TextView config_my_profile;
    @ViewById
    View config_menu_shadow;
    @ViewById
    Button back_app_info;
    @ViewById
    Button shareApp_btn;
    @ViewById
    TextView my_shopping_list_text;
    @ViewById
    TextView version;
    @ViewById
    TextView developed;
    @ViewById
    TextView privacity_text;
    @ViewById
    TextView midText;
    
    // Profile email view
    @ViewById Button back_profile_email_view;
    @ViewById TextView intro_profile_text;
    @ViewById TextView intro_profile_mail;
    @ViewById TextView info_profile_text;
    @ViewById Button send_email;
    
    // Profile code view
    @ViewById Button back_profile_code_view;
    @ViewById TextView confirm_profile_text;
    @ViewById Button back_to_lists;
    @ViewById Button change_mail;
    @ViewById EditText intro_profile_code;
    @ViewById TextView valid_code_text;
    @ViewById TextView valid_code_check;
    @ViewById TextView error_code;
    
    // profile registered view
    @ViewById Button back_profile_registered;
    @ViewById TextView registered_profile_text;
    @ViewById TextView registered_email_text;
    @ViewById Button logout_btn;
    
    @ViewById Button config_app_info;
    @ViewById LinearLayout main_config_layout;

    private String registeredEmail;
    /**
     * Last created instance, stored in onCreate, so other classes can reach the live home screen.
     */
    public static HomeActivity shareInstance;
    
    @ViewById TextView commands_title;
    @ViewById ListView commands_list;
    
    @ViewById FrameLayout speak_commands_layout_bg;
    @ViewById FrameLayout speak_commands_layout;
    
    @ViewById ImageView tuto_access_my_profile;

    /**
     * Whole pages of four in the list count, for example 2 for 9 lists. Set in updateNumPages.
     */
    public int num_pages_completes;
    /**
     * Lists left over on the last page, 0 to 3, for example 1 for 9 lists.
     */
    public int lists_last_page;

    /**
     * Status most recently sent for an incoming shared list, ACCEPT or DENY, set in receiveList's
     * dialog buttons.
     */
    private int status_shared_list = 0;
    /**
     * Guard so one confirmation of the new-list dialog creates at most one list. The editor action
     * clears it and onResume sets it again, so a repeated DONE before the user comes back to this
     * screen is ignored.
     */
    private boolean enter = true;

    /**
     * Turns horizontal flings on the three tutorial pages into page changes. Finger movement to
     * the left goes forward and movement to the right goes back. The tutorial touch listeners in
     * initComponents feed it events.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        // swipe between tutorial pages
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The fling started right of where it ended, so the finger moved left, which means
            // forward.
            if (e1.getX() > e2.getX()) {

                // FORWARD

                if (tuto_list.getVisibility() == View.VISIBLE) {

                    // The tuto_list check runs before the tuto_home check on purpose. The home
                    // branch below makes tuto_list visible, so testing home first would let one
                    // fling skip straight from page one to page three.
                    showThirdTuto(null);

                }
                // If we are in tuto home
                if (tuto_home.getVisibility() == View.VISIBLE) {

                    // showSecondTuto only repaints the indicator dots. The page swap animation is
                    // done here.
                    showSecondTuto(null);

                    tuto_home.startAnimation(configAnimationOut);
                    tuto_list.startAnimation(configAnimationIn);
                    tuto_home.setVisibility(View.GONE);
                    tuto_list.setVisibility(View.VISIBLE);

                }

            } else {

                // BACK

                // If we are in tuto_list
                if (tuto_list.getVisibility() == View.VISIBLE) {

                    // showFirstTuto animates the list page back to the home page itself, so this
                    // branch needs no animation.
                    showFirstTuto(null);

                }
                // If we are in tuto access
                else if (tuto_access.getVisibility() == View.VISIBLE) {

                    // Access tuto
                    showSecondTuto(null);

                    // From 3rd tuto to 2nd
                    tuto_list.startAnimation(configAnimationBackIn);
                    tuto_access.startAnimation(configAnimationBackOut);

                    tuto_list.setVisibility(View.VISIBLE);
                    tuto_access.setVisibility(View.GONE);

                }

            }

            // Returning false leaves the fling unconsumed. The touch listeners already return true
            // for every event.
            return false;

        }

    }

    /**
     * Refreshes the pages and, when no incoming shared list is pending (id_list is -1), carries
     * out a one-shot request passed in the intent: open the new-list dialog, or share a named
     * list. Otherwise it resyncs the page bullets.
     */
    @Override
    public void onResume() {

        super.onResume();

        // Re-arms the new-list guard, which the dialog's DONE action cleared on the way to the
        // list screen.
        enter = true;

        // The adapter reports POSITION_NONE for every page, so this rebuilds all pages and shows
        // lists changed on other screens.
        mAdapter.notifyDataSetChanged();

        if (SplashActivity.NestlelistaCompraSharedPreferences != null && SplashActivity.NestlelistaCompraSharedPreferences.getInt("id_list", -1) == -1) {

            // add a new list
            if (getIntent().getExtras().getBoolean("showNewList")) {
                // The extra is cleared so that later resumes of the same intent do not open the
                // dialog again. The same is done for giveAccessToList below.
                getIntent().putExtra("showNewList", false);

                say(getResources().getString(R.string.add_list));

                newList(null);

            }
            else if (getIntent().getExtras().getBoolean("giveAccessToList")) {
                getIntent().putExtra("giveAccessToList", false);

                // Name of the list to share, sent in the intent by the screen that started the
                // request.
                String listToAccess = getIntent().getExtras().getString("listName");

                // no registered user, needs to register before share.

                if (SplashActivity.NestlelistaCompraSharedPreferences != null && !SplashActivity.NestlelistaCompraSharedPreferences.getBoolean("isRegistered", false)) {

                    say(getResources().getString(R.string.response_share_list_error));

                    accessToList(listToAccess);

                }
                else {

                    // registered user...

                    // give access to the list

                    say(getResources().getString(R.string.response_share_list_products));
                    // A registered user goes straight to the contact picker. The list is packed
                    // into JSON the same way giveAccess does it.
                    nestlecompraContext.trackEvent("lista", "micro", "dar acceso", 1);

                    ArrayList<Item> items = nestlecompraContext.databaseLists.getProductList(listToAccess);
                    ArrayList<Category> categories = nestlecompraContext.databaseLists.getCategoriesInList(listToAccess, this);

                    JSONObject listParameters = Functions.createListJSON(listToAccess, items, categories, nestlecompraContext, this);

                    ShowContactsWithEmail(listParameters);

                }

            }
            else {

                // Without any voice or share request, only the page count and bullet indicator are
                // brought in line with the database.
                if (numListas > 0) {

                    updateNumPages();

                    current_page = pager.getCurrentItem();

                    // Five lists is the first count that needs a second page, so bullets show only
                    // from there.
                    if (numListas < 5) {

                        pager_bull.setVisibility(View.GONE);

                    }
                    else {

                        pager_bull.setVisibility(View.VISIBLE);

                        // update bullets

                        int listsCount = nestlecompraContext.databaseLists.getAllLists().getCount();
                        // Ceiling of count divided by four, for example 8 lists give 2 pages and 9
                        // give 3.
                        if (listsCount % 4 == 0) {
                            numPages = listsCount/4;
                        } else {
                            numPages = (listsCount/4)+1;
                        }

                        // The bullet view only grows here, adding dots until it matches the page
                        // count.
                        while (pager_bull.getChildCount() < numPages) {
                            pager_bull.increaseItemsCount(false);
                        }

                        pager_bull.setSelectedIndex(pager.getCurrentItem());

                    }

                }

            }

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Fades between activities instead of using the default transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        shareInstance = this;

    }

    @AfterViews
    public void initComponents() {

        numListas = nestlecompraContext.databaseLists.getListCount();

        initHomeListsViews();

        // The share button opens coupons, not list sharing.
        share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showCoupons(v);

            }

        });

        // Sets the recommendations switch drawing to match the stored preference before the
        // settings panel is first opened.
        changeNestleRecommendationsSettings();

        configuration.setVisibility(View.VISIBLE);

        initListAnimations();

        // ListName dialog
        dialogNewListName = new Dialog(this, R.style.FullHeightDialog);

        // A transparent background leaves only the dialog layout visible.
        dialogNewListName.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialogNewListName.setContentView(R.layout.view_dialog_over_keyboard);
        // Full screen width and full height, so the dialog's touchable areas cover the screen and
        // a tap outside the field can close it.
        dialogNewListName.getWindow().setLayout(DeviceInfo.screenWidth, WindowManager.LayoutParams.FILL_PARENT);

        // Cancelling, for example with a touch outside the dialog, only dismisses it. The dimmed
        // background views are hidden in newList's own listeners.
        dialogNewListName.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {

                dialog.dismiss();

            }

        });

        listName = (EditTextView) dialogNewListName.findViewById(R.id.listname_text);

        // filter is applied to the typed name before it reaches the database.
        listName.setFilters(new InputFilter[] { filter });

        listName.setTypeface(Fonts.GOTHAM_BOOK);

        if (listName != null) {

            listName.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                    // Only the keyboard's DONE key creates the list. Every other action returns
                    // false unhandled.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {

                        nestlecompraContext.trackEvent("home", "click nueva lista", "aceptar nueva lista", 1);

                        // Finishing a list name while a tutorial page is open also closes the
                        // tutorial.
                        if (tuto_home.getVisibility() == View.VISIBLE || tuto_list.getVisibility() == View.VISIBLE) {

                            closeTutorial(null);

                        }

                        dialogNewListName.dismiss();
                        newListBg.setVisibility(View.GONE);
                        titlebar_header_view.setVisibility(View.GONE);

                        // Dismissing the dialog above happens on every DONE. Creating the list
                        // happens only once per resume.
                        if (enter) {

                            enter = false;

                            String newlistName = listName.getText().toString();

                            // checkifListExists returns how many lists already carry this name,
                            // and that count becomes a suffix. For example, if "Fruit" exists
                            // once, the new list becomes "Fruit 1".
                            int numListsWithSameName = nestlecompraContext.databaseLists.checkifListExists(newlistName);

                            if (numListsWithSameName > 0) {

                                newlistName = listName.getText().toString() + " " + numListsWithSameName;

                            }

                            // The list is stored before updateNumPages re-reads the count from the
                            // database, so the new list is included.
                            nestlecompraContext.databaseLists.createList(null, newlistName, 0L, 0);

                            numListas++;

                            updateNumPages();

                            if (tuto_overlay_home.getVisibility() == View.VISIBLE) {
                                tuto_overlay_home.startAnimation(fade_out);
                                tuto_overlay_home.setVisibility(View.GONE);
                            }

                            if (numListas < 5) {
                                pager_bull.setVisibility(View.GONE);
                            }
                            else {
                                pager_bull.setVisibility(View.VISIBLE);
                            }

                            // finishActivity is set false before ProductsListActivity starts,
                            // which reads the same preferences.
                            SplashActivity.NestlelistaCompraSharedPreferences_editor.putBoolean("finishActivity", false);
                            SplashActivity.NestlelistaCompraSharedPreferences_editor.commit();

                            Intent intent_new_list = new Intent(HomeActivity.this, ProductsListActivity.class);
                            intent_new_list.putExtra("listName", newlistName);
                            intent_new_list.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(intent_new_list);

                            // The field is emptied so the next newList call starts blank.
                            listName.setText("");

                            speakButton.setVisibility(View.VISIBLE);
                            new_list.setVisibility(View.VISIBLE);


                        }

                        return false;

                    }

                    return false;

                }

            });

        }

        // One detector is shared by all three tutorial pages. Which page is visible decides what a
        // fling does.
        final GestureDetector gdt = new GestureDetector(new GestureListener());

        // Returning true for every event, ACTION_DOWN included, keeps the rest of the gesture
        // coming to this view, so the detector sees the whole fling.
        tuto_home.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                gdt.onTouchEvent(event);
                return true;
            }
        });

        tuto_list.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                gdt.onTouchEvent(event);
                return true;
            }
        });

        tuto_access.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                gdt.onTouchEvent(event);
                return true;
            }
        });

        // Creates the preferences and editor when SplashActivity has not set them, so the commits
        // that follow have an editor.
        if (SplashActivity.NestlelistaCompraSharedPreferences == null) {

            SplashActivity.NestlelistaCompraSharedPreferences = getSharedPreferences("NestleListaCompra", MODE_PRIVATE);
            SplashActivity.NestlelistaCompraSharedPreferences_editor = SplashActivity.NestlelistaCompraSharedPreferences.edit();

        }

        // A pending shared-list id together with screen data from the intent starts code 3, which
        // runs receiveList to offer that list to the user.
        String screenData = getIntent().getStringExtra("mmm.screendata");

        if (screenData != null && SplashActivity.NestlelistaCompraSharedPreferences != null && SplashActivity.NestlelistaCompraSharedPreferences.getInt("id_list", -1) != -1) {

            new CallToServer().execute(3);

        }

        // Check if launch tuto is needed
        if (numListas == 0) {

            // With no lists the first-run overlay is shown. This flag is only put here, and later
            // commits write it.
            SplashActivity.NestlelistaCompraSharedPreferences_editor.putBoolean("showFirstTutorial", true);

            tuto_overlay_home.startAnimation(fade_in);
            tuto_overlay_home.setVisibility(View.VISIBLE);

        }
        else {

            SplashActivity.NestlelistaCompraSharedPreferences_editor.putBoolean("showFirstTutorial", false);

        }
    }

    /**
     * Recounts lists from the database, sets numPages and the first-run overlay, and commits the
     * preferences. numPages is reset only when the lists fit one page, or when a new page has just
     * begun with one list on it. For example, 5 lists give 1 whole page and 1 extra, so 2 pages.
     * With 8 lists the earlier value is kept.
     */
    public void updateNumPages() {

        // update the pagenum
        numListas = nestlecompraContext.databaseLists.getAllLists().getCount();

        // Update size of list
        num_pages_completes = numListas / 4;
        // Remainder of division by four, for example 9 lists leave 1.
        lists_last_page = numListas % 4;

        if (num_pages_completes == 0) {
            numPages = 1;
        }
        else if (num_pages_completes > 0 && lists_last_page == 1) {
            // Moves the bullet selection to the first page when the count has just opened a new
            // page.
            pager_bull.setSelectedIndex(0);
            numPages = num_pages_completes + 1;
        }

        if (numListas == 0) {

            SplashActivity.NestlelistaCompraSharedPreferences_editor.putBoolean("showFirstTutorial", true);

            tuto_overlay_home.startAnimation(fade_in);
            tuto_overlay_home.setVisibility(View.VISIBLE);

        }
        else {

            SplashActivity.NestlelistaCompraSharedPreferences_editor.putBoolean("showFirstTutorial", false);

        }

        // This commit also saves any showFirstTutorial value put earlier without a commit.
        SplashActivity.NestlelistaCompraSharedPreferences_editor.commit();

    }

    /**
     * Prepares the pager, its adapter, the list popup menu and the first-run state. It reads
     * numListas, so it has to run after the count is loaded.
     */
    public void initHomeListsViews() {

        // editCategoryAnimationHide is inherited from the parent activity. Its duration is fixed
        // here at 350 ms.
        editCategoryAnimationHide.setDuration(350L);

        // First time run
        if (SplashActivity.NestlelistaCompraSharedPreferences != null && !SplashActivity.NestlelistaCompraSharedPreferences.getBoolean("showFirstTutorial", false)) {
            tuto_overlay_home.setVisibility(View.GONE);
        }

        // Predefined categories are added once, on the first start with no lists. After that
        // isFirstTime is stored as false.
        if (numListas == 0 && SplashActivity.NestlelistaCompraSharedPreferences != null && SplashActivity.NestlelistaCompraSharedPreferences.getBoolean("isFirstTime", true)) {

            nestlecompraContext.databaseCategories.addPredefinedCategories();
            SplashActivity.NestlelistaCompraSharedPreferences_editor.putBoolean("isFirstTime", false);
            SplashActivity.NestlelistaCompraSharedPreferences_editor.commit();

        }

        // With no stored flag this defaults to true, so a new install shows the overlay.
        if (SplashActivity.NestlelistaCompraSharedPreferences != null && SplashActivity.NestlelistaCompraSharedPreferences.getBoolean("showFirstTutorial", true)) {

            tuto_overlay_home.setVisibility(View.VISIBLE);

        }

        mListQuickAction = new QuickAction(this, 3);
        mListQuickAction.setOnActionItemClickListener(this);

        // The menu items are added in the order that onItemClick's switch cases expect.
        initActionItem(mListQuickAction, getResources().getString(R.string.send_mail), getResources().getDrawable(R.drawable.icono_submenu_home_enviar_mail));
        initActionItem(mListQuickAction, getResources().getString(R.string.share_users), getResources().getDrawable(R.drawable.icono_submenu_home_dar_acceso));
        initActionItem(mListQuickAction, getResources().getString(R.string.delete), getResources().getDrawable(R.drawable.icono_submenu_home_borrar_lista));

        // Adapter for ViewPager

        pager.setPageMargin(8);
        // The adapter gets this activity as its context, which it passes to every page view it
        // builds.
        mAdapter = new ListPagesAdapter(this);
        pager.setAdapter(mAdapter);

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            // Keeps the bullet indicator on the page the user swiped to.
            @Override
            public void onPageSelected(int pos) {
                pager_bull.setSelectedIndex(pos);
            }

        });

    }

    public void initListAnimations() {

        animScaleTopRight = AnimationUtils.loadAnimation(this, R.anim.anim_scale_top_right);
        animScaleTopLeft = AnimationUtils.loadAnimation(this, R.anim.anim_scale_top_left);
        animScaleBottomRight = AnimationUtils.loadAnimation(this, R.anim.anim_scale_bottom_right);
        animScaleBottomLeft = AnimationUtils.loadAnimation(this, R.anim.anim_scale_bottom_left);

    }

    /**
     * Handles speech recognition results. Each recognized phrase is tried in turn against the
     * command arrays for new list, coupons, share, delete and send, in that order. The first
     * phrase that matches runs its command and ends the loop. A phrase that matches nothing makes
     * the activity say the "not found" response before the next phrase is tried.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        final ArrayList<String> listnames;

        // REQUEST_CODE is the code the parent activity uses to start voice recognition. Other
        // results go straight to super.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {

            // Fill the list view with the strings the recognizer thought it could have heard

            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

            int i = 0;

            // List names are loaded once before the loop, so a picker's "which" index maps
            // straight into listNames.
            listnames = nestlecompraContext.databaseLists.getAllListsNames();

            final String[] listNames = listnames.toArray(new String[listnames.size()]);

            // Shared by the share and delete pickers. The send picker gets no cancel listener.
            DialogInterface.OnCancelListener cancellistener = new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {

                    if (dialog != null)
                        dialog.cancel();

                }
            };

            while (i < matches.size()) {

                // isVoiceCommand returns -1 when the phrase matches no entry of the given array.
                if (isVoiceCommand(getResources().getStringArray(R.array.new_list_commands), matches.get(i), resultCode, 0) != -1) {

                    nestlecompraContext.trackEvent("home", "micro", "lista nueva", 1);

                    // Creating a list by voice follows the same 40-list limit as the new-list
                    // button.
                    if (numListas < 40) {

                        hideSpeakLayout();

                        say(getResources().getString(R.string.add_list));

                        hideSpeakLayout();
                        newList(null);

                    }
                    else {

                        say(getResources().getString(R.string.reach_max_lists));

                    }

                    // Each matched command ends the loop, so later phrases are never tried.
                    break;

                }
                else if (isVoiceCommand(getResources().getStringArray(R.array.coupons_commands), matches.get(i), resultCode, 0) != -1) {

                    nestlecompraContext.trackEvent("home", "micro", "cupones", 1);

                    // The check uses SplashActivity's in-memory coupon list. showCoupons checks
                    // the coupon table again before opening.
                    if (SplashActivity.coupons.size() > 0) {

                        hideSpeakLayout();

                        say(getResources().getString(R.string.response_ok_coupons));

                        showCoupons(null);

                        startsByVoice = true;

                    }
                    else {

                        say(getResources().getString(R.string.response_error_coupons));

                    }

                    break;

                }
                else if (isVoiceCommand(getResources().getStringArray(R.array.share_list_commands), matches.get(i), resultCode, 0) != -1) {

                    nestlecompraContext.trackEvent("home", "micro", "dar acceso", 1);

                    // Share, delete and send are only offered when at least one list exists.
                    // Otherwise the "no lists" response is spoken.
                    if (numListas > 0) {

                        hideSpeakLayout();

                        say(getResources().getString(R.string.response_share_list));

                        DialogInterface.OnClickListener onclick = new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                accessToList(listNames[which]);
                                dialog.cancel();

                            }
                        };

                        // The picked list goes to accessToList, which sends unregistered users to
                        // the profile settings first.
                        AlertUtils.showPicker(this, getResources().getString(R.string.share_users), 0, listNames, onclick, true, cancellistener);

                    }
                    else {

                        say(getResources().getString(R.string.no_lists));

                    }

                    break;

                }
                else if (isVoiceCommand(getResources().getStringArray(R.array.delete_list_commands), matches.get(i), resultCode, 0) != -1) {

                    nestlecompraContext.trackEvent("home", "micro", "borrar lista", 1);

                    if (numListas > 0) {

                        // initVoiceCommandsList toggles the command panel, so here it plays the
                        // closing sound and hides the open panel before the picker appears.
                        initVoiceCommandsList();

                        say(getResources().getString(R.string.response_delete_list));

                        DialogInterface.OnClickListener onclick = new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteList(listNames[which]);
                                dialog.cancel();

                            }
                        };

                        AlertUtils.showPicker(this, getResources().getString(R.string.delete), 0, listNames, onclick, true, cancellistener);

                    }
                    else {

                        say(getResources().getString(R.string.no_lists));

                    }

                    break;

                }
                else if (isVoiceCommand(getResources().getStringArray(R.array.send_list_commands), matches.get(i), resultCode, 0) != -1) {

                    nestlecompraContext.trackEvent("home", "micro", "enviar lista", 1);

                    if (numListas > 0) {

                        initVoiceCommandsList();

                        say(getResources().getString(R.string.response_send_list));

                        DialogInterface.OnClickListener onclick = new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sendList(listNames[which]);
                                dialog.cancel();

                            }
                        };

                        AlertUtils.showPicker(this, getResources().getString(R.string.send_mail), 0, listNames, onclick, true, null);

                    }
                    else {

                        say(getResources().getString(R.string.no_lists));

                    }

                    break;

                }
                else {

                    // Reached once for each phrase that matches no command, so with several
                    // phrases this response can be spoken more than once.
                    say(getResources().getString(R.string.notfound));

                }

                i++;

            }

            // Turns the mic toggle off once the results are handled, whether or not a command
            // matched.
            speakButton.setChecked(false);

        }

        super.onActivityResult(requestCode, resultCode, data);

    }

    // Logo
    public void logoPressed(View v) {

        // Jumps to the first page and moves the bullet with it, since setting the page in code is
        // not left to the page listener here.
        pager.setCurrentItem(0);
        pager_bull.setSelectedIndex(0);

    }

    // New list
    public void newList(View v) {

        // Pressing new list counts as having seen the first-run tutorial.
        if (SplashActivity.NestlelistaCompraSharedPreferences != null) {

            SplashActivity.NestlelistaCompraSharedPreferences_editor.putBoolean("showFirstTutorial", false);
            SplashActivity.NestlelistaCompraSharedPreferences_editor.commit();

        }

        // The event is tracked under "tutorial" when the overlay was still up, otherwise under
        // "home".
        if (tuto_overlay_home.getVisibility() == View.VISIBLE) {

            tuto_overlay_home.startAnimation(fade_out);
            tuto_overlay_home.setVisibility(View.GONE);
            nestlecompraContext.trackEvent("tutorial", "click nueva lista", "", 1);

        }
        else {

            nestlecompraContext.trackEvent("home", "click nueva lista", "", 1);

        }

        // At most 40 lists. At the limit an alert is shown instead of the dialog.
        if (numListas < 40) {

            // These listeners are set on every call. Each new set replaces the one before, on the
            // same dialog views.
            View shadowViewCloseDialog = dialogNewListName.findViewById(R.id.view_close);
            View transparentViewCloseDialog = dialogNewListName.findViewById(R.id.header_view_close);

            transparentViewCloseDialog.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    dialogNewListName.dismiss();
                    newListBg.setVisibility(View.GONE);
                    titlebar_header_view.setVisibility(View.GONE);

                }

            });

            shadowViewCloseDialog.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    dialogNewListName.dismiss();
                    newListBg.setVisibility(View.GONE);
                    titlebar_header_view.setVisibility(View.GONE);

                }

            });

            // Back closes the dialog and hides the dimmed background views. Returning false lets
            // the dialog handle the key as well.
            dialogNewListName.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {

                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            dialog.dismiss();
                            newListBg.setVisibility(View.GONE);
                            titlebar_header_view.setVisibility(View.GONE);
                        }

                    }

                    return false;

                }
            });

            // newListBg and the title-bar overlay are shown with the dialog and must be hidden by
            // each close path above.
            dialogNewListName.show();

            newListBg.setVisibility(View.VISIBLE);
            titlebar_header_view.setVisibility(View.VISIBLE);

        }
        else {

            AlertUtils.showAlert(this,
                    getResources().getString(R.string.alert),
                    getResources().getString(R.string.reach_max_lists),
                    getResources().getString(R.string.ok), null);

        }

    }

    /**
     * Closes the voice command panel and restores the new-list button and the mic's off drawing.
     */
    public void hideSpeakLayout() {

        speak_commands_layout_bg.setVisibility(View.GONE);

        new_list.setVisibility(View.VISIBLE);

        speak_commands_layout.startAnimation(hideSpeak);

        speakButton.setBackgroundResource(R.drawable.micro_button_off);
        speak_commands_layout.setVisibility(View.GONE);

    }

    /**
     * Opens the voice command panel with the list of spoken commands, then starts recognition 1.5
     * s later.
     */
    public void showSpeakLayout() {

        if (tuto_overlay_home.getVisibility() == View.VISIBLE) {
            nestlecompraContext.trackEvent("tutorial", "click micro", "", 1);
        }
        else {
            nestlecompraContext.trackEvent("home", "click micro", "", 1);
        }

        // Stops any speech in progress so the app's own voice is not picked up by the recognizer.
        if (talker != null) {
            talker.stop();
        }

        speak_commands_layout_bg.setVisibility(View.VISIBLE);
        speak_commands_layout.startAnimation(showSpeak);
        speak_commands_layout.setVisibility(View.VISIBLE);
        new_list.setVisibility(View.GONE);

        speakButton.setBackgroundResource(R.drawable.micro_button_on);

        commands_title.setTypeface(Fonts.GOTHAM_BOLD);


        // Commands come from the home_voice_commands string array, one row per entry.
        ArrayList<String> commands = new ArrayList<String>();
        Collections.addAll(commands, getResources().getStringArray(R.array.home_voice_commands));

        commands_list.setAdapter(new VoiceCommandListItemsAdapter(this, R.layout.cell_voice_list_commands, commands));

        // The 1500 ms delay lets the panel animate in before the recognizer activity takes over
        // the screen.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                startVoiceRecognitionActivity();

            }
        }, 1500L);

    }

    /**
     * Toggles the voice panel and plays the matching sound: the off sound when it was visible, the
     * on sound when it was hidden. The activity is the player's completion listener.
     */
    public void initVoiceCommandsList() {

        if (speak_commands_layout.getVisibility() == View.VISIBLE) {

            mp = MediaPlayer.create(this, R.raw.off_voz_nestle);
            mp.setOnCompletionListener(this);
            mp.start();

            hideSpeakLayout();

        }
        else {

            mp = MediaPlayer.create(this, R.raw.on_voz_nestle);
            mp.setOnCompletionListener(this);
            mp.start();

            showSpeakLayout();

        }

    }

    /**
     * Starts recognition at once, without the panel and without the delay used by showSpeakLayout.
     */
    public void startTalk(View v) {

        startVoiceRecognitionActivity();

    }

    /**
     * Opens CouponsActivity when the coupon table has rows. Otherwise it shows an alert.
     */
    public void showCoupons(View v) {

        if (tuto_overlay_home.getVisibility() == View.VISIBLE) {
            nestlecompraContext.trackEvent("tutorial", "click cupones", "", 1);
        }
        else {
            nestlecompraContext.trackEvent("home", "click cupones", "", 1);
        }

        // The count comes from the coupon database, not from SplashActivity.coupons, which the
        // voice path checks.
        if (nestlecompraContext.databaseCoupons.getAllCoupons().getCount() > 0) {

            Intent intent = new Intent(this, CouponsActivity.class);
            intent.putExtra("startsbyVoice", startsByVoice);
            startActivity(intent);

        }
        else {

            AlertUtils.showAlert(this,
                    getResources().getString(R.string.alert),
                    getResources().getString(R.string.cannot_go_coupons),
                    getResources().getString(R.string.ok), null);

        }

    }

    // Force hide config
    public void hideConfig(View v) {

        // Closes the settings panel and restores the home buttons. Open app-info or profile
        // sub-views are reset so the panel reopens on its main menu.
        config_layout.startAnimation(hideConfig);
        configuration.setBackgroundResource(R.drawable.config_button_off);

        new_list.setVisibility(View.VISIBLE);
        share.setVisibility(View.VISIBLE);

        // Leaving app info animates back to the main menu before the panel goes.
        if (findViewById(R.id.app_info_layout).getVisibility() == View.VISIBLE) {

            BackToConfigMain(v);

        }

        // Any of the three profile steps being open hides all of them at once.
        if (findViewById(R.id.my_profile_layout_code_view).getVisibility() == View.VISIBLE
                || findViewById(R.id.my_profile_layout_registered_view).getVisibility() == View.VISIBLE
                || findViewById(R.id.my_profile_layout_email_view).getVisibility() == View.VISIBLE) {

            hideAllProfileViews();

        }

        // The shadow view is only hidden here. Nothing in configPressed shows it.
        config_menu_shadow.setVisibility(View.GONE);

    }

    // Press on config button
    public void configPressed(View v) {

        // Toggles the settings panel. Fonts are set up and the main menu is made visible before
        // the toggle, so a reopened panel shows the menu.
        if (tuto_overlay_home.getVisibility() == View.VISIBLE) {
            nestlecompraContext.trackEvent("tutorial", "click settings", "", 1);
        }
        else {
            nestlecompraContext.trackEvent("home", "settings", "", 1);
        }

        main_config_layout.setVisibility(View.VISIBLE);

        initConfigTypefaces();

        // Close if shown
        if (config_layout.getVisibility() == View.VISIBLE) {

            // Closing also makes sure the pager is visible, since the contact picker hides it.
            hideConfig(v);

            pager.setVisibility(View.VISIBLE);

        }
        else {

            // The share button fades out while settings open, and hideConfig shows it again.
            config_layout.startAnimation(showConfig);
            share.startAnimation(AnimationUtils.loadAnimation(HomeActivity.this, android.R.anim.fade_out));
            configuration.setBackgroundResource(R.drawable.config_button_on);

            config_layout.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Asks for confirmation. Only "yes" starts code 6, which runs logOut on the background thread.
     */
    public void logoutUser(View v) {

        nestlecompraContext.trackEvent("configuración", "mi perfil", "desconectarse", 1);

        DialogInterface.OnClickListener listener_logout = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                nestlecompraContext.trackEvent("configuración", "mi perfil_desconectarse", "alertview si", 1);

                // Code 6 in CallToServer.doInBackground.
                new CallToServer().execute(6);

            }
        };

        DialogInterface.OnClickListener listener_cancel_logout = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                nestlecompraContext.trackEvent("configuración", "mi perfil_desconect", "alertview no", 1);

            }
        };

        AlertUtils.showAlert(
                this,
                getResources().getString(R.string.logout_title),
                getResources().getString(R.string.logout_alert),
                getResources().getString(R.string.yes),
                listener_logout,
                getResources().getString(R.string.no),
                listener_cancel_logout,
                true,
                null);

    }

    /**
     * Runs on the CallToServer thread. A reply of two or more characters counts as success and
     * clears the stored email, token and registration flags. Then it moves the profile panel back
     * to the email step and stops sharing every shared list. A shorter reply goes to
     * showErrorMessage.
     */
    public void logOut() {

        // Uses the stored email and token, so it must run before they are cleared below.
        String response = Functions.logOut(SplashActivity.NestlelistaCompraSharedPreferences.getString("registeredEmail", ""), SplashActivity.NestlelistaCompraSharedPreferences.getString("token", ""), this);

        if (response.length() >= 2) {

            // Fill shared prefs

            SplashActivity.NestlelistaCompraSharedPreferences_editor.putString("registeredEmail", "");
            SplashActivity.NestlelistaCompraSharedPreferences_editor.putString("token", "");

            SplashActivity.NestlelistaCompraSharedPreferences_editor.putBoolean("isRegistered", false);
            SplashActivity.NestlelistaCompraSharedPreferences_editor.putBoolean("emailSent", false);

            // Committed before the UI update, so a profile screen opened next reads the logged-out
            // state.
            SplashActivity.NestlelistaCompraSharedPreferences_editor.commit();

            // show main layout

            runOnUiThread(new Runnable() {

                // View changes are posted to the UI thread because this method runs in the
                // background.
                @Override
                public void run() {

                    RelativeLayout registered_view = (RelativeLayout) findViewById(R.id.my_profile_layout_registered_view);
                    RelativeLayout show_my_profile_email_view = (RelativeLayout) findViewById(R.id.my_profile_layout_email_view);

                    registered_view.startAnimation(configAnimationBackOut);
                    show_my_profile_email_view.startAnimation(configAnimationBackIn);

                    registered_view.setVisibility(View.GONE);
                    show_my_profile_email_view.setVisibility(View.VISIBLE);

                    // Clears the confirmation code typed for the last login so it is not shown to
                    // the next account.
                    intro_profile_code.setText("");

                    tuto_access_my_profile.setVisibility(View.GONE);

                }

            });


            // When logging out, free shared lists

            Cursor shared_lists = nestlecompraContext.databaseLists.getAllSharedLists();

            // Column 1 of each shared-list row is the list name that restrictAccess looks up.
            if (shared_lists != null) {

                if (shared_lists.moveToFirst()) {

                    String list = shared_lists.getString(1);

                    // The same clicked_list slot is passed for every list, so only the ribbon at
                    // that position on the current page is hidden directly. The other pages show
                    // the change when the adapter rebuilds them.
                    restrictAccess(list, clicked_list);

                    // moveToFirst handled row one, and this loop covers the rest, so every shared
                    // list is handled once.
                    while (shared_lists.moveToNext()) {

                        restrictAccess(shared_lists.getString(1), clicked_list);

                    }

                    shared_lists.close();

                }

            }

        }
        else {

            showErrorMessage(response);

        }

    }

    /**
     * Sets fonts and the dynamic texts of the settings panel and its profile sub-views. It runs on
     * every panel open and before the profile flow is shown from sharing.
     */
    public void initConfigTypefaces() {

        config_title.setTypeface(Fonts.GOTHAM_BOLD);

        config_app_info.setTypeface(Fonts.GOTHAM_MEDIUM);
        config_see_tutorial.setTypeface(Fonts.GOTHAM_MEDIUM);
        config_recommend_nestle.setTypeface(Fonts.GOTHAM_MEDIUM);
        config_my_profile.setTypeface(Fonts.GOTHAM_MEDIUM);

        back_app_info.setTypeface(Fonts.GOTHAM_BOLD);
        shareApp_btn.setTypeface(Fonts.GOTHAM_BOLD);
        my_shopping_list_text.setTypeface(Fonts.GOTHAM_BOLD);
        version.setTypeface(Fonts.GOTHAM_BOOK);
        developed.setTypeface(Fonts.GOTHAM_BOOK);
        privacity_text.setTypeface(Fonts.GOTHAM_BOOK);

        // The version label is the string resource followed by the package's versionName, or an
        // empty string if the package info cannot be read.
        version.setText(getResources().getString(R.string.version) + " " + getSoftwareVersion());


        // The MID shown here comes from MMMSavedPreferences.
        midText.setText("MID: " + MMMSavedPreferences.getMID(this));

        Log.e("MID", MMMSavedPreferences.getMID(this));

        midText.setTypeface(Fonts.GOTHAM_BOOK);

        // A long press copies the MID to the clipboard. Returning false leaves the long click
        // unconsumed.
        midText.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // This is the older text ClipboardManager, which stores plain text through
                // setText.
                ClipboardManager clipboard = (ClipboardManager) HomeActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(MMMSavedPreferences.getMID(HomeActivity.this));
                return false;
            }
        });

        // Profile email view
        ((Button)findViewById(R.id.back_profile_email_view)).setTypeface(Fonts.GOTHAM_BOLD);
        ((TextView)findViewById(R.id.intro_profile_text)).setTypeface(Fonts.GOTHAM_BOOK);
        ((EditText)findViewById(R.id.intro_profile_mail)).setTypeface(Fonts.GOTHAM_BOOK);
        ((TextView)findViewById(R.id.info_profile_text)).setTypeface(Fonts.GOTHAM_BOOK);
        ((Button)findViewById(R.id.send_email)).setTypeface(Fonts.GOTHAM_BOLD);

        // Code email view
        ((Button)findViewById(R.id.back_profile_code_view)).setTypeface(Fonts.GOTHAM_BOLD);
        ((TextView)findViewById(R.id.confirm_profile_text)).setTypeface(Fonts.GOTHAM_BOOK);
        ((Button)findViewById(R.id.back_to_lists)).setTypeface(Fonts.GOTHAM_BOLD);
        ((Button)findViewById(R.id.change_mail)).setTypeface(Fonts.GOTHAM_BOLD);
        ((EditText)findViewById(R.id.intro_profile_code)).setTypeface(Fonts.GOTHAM_BOOK);
        ((TextView)findViewById(R.id.valid_code_text)).setTypeface(Fonts.GOTHAM_BOOK);
        ((TextView)findViewById(R.id.valid_code_check)).setTypeface(Fonts.GOTHAM_BOLD);
        ((TextView)findViewById(R.id.error_code)).setTypeface(Fonts.GOTHAM_BOLD);

        // Registered email view
        ((Button)findViewById(R.id.back_profile_registered)).setTypeface(Fonts.GOTHAM_BOLD);
        ((TextView)findViewById(R.id.registered_profile_text)).setTypeface(Fonts.GOTHAM_BOOK);
        ((TextView)findViewById(R.id.registered_email_text)).setTypeface(Fonts.GOTHAM_BOOK);
        ((Button)findViewById(R.id.logout_btn)).setTypeface(Fonts.GOTHAM_BOLD);

    }

    /**
     * Returns the app's versionName from the PackageManager, or an empty string when the package
     * is not found.
     */
    private String getSoftwareVersion() {

        PackageInfo packageInfo;

        String appVersion;

        try {

            packageInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
            appVersion = packageInfo.versionName;

        }
        catch (PackageManager.NameNotFoundException e) {

            Log.e("Lista de la Compra", "Package name not found", e);
            appVersion = "";

        }

        return appVersion;

    }

    /**
     * Slides the main settings menu out and the app-info page in.
     */
    public void showAppInfo(View v) {

        nestlecompraContext.trackEvent("configuración", "información", "", 1);

        RelativeLayout app_info_layout = (RelativeLayout) findViewById(R.id.app_info_layout);

        main_config_layout.startAnimation(configAnimationOut);
        app_info_layout.startAnimation(configAnimationIn);

        main_config_layout.setVisibility(View.GONE);
        app_info_layout.setVisibility(View.VISIBLE);

    }

    /**
     * Reverse of showAppInfo, using the back animations. hideConfig calls it too so the panel
     * reopens on the menu.
     */
    public void BackToConfigMain(View v) {

        RelativeLayout app_info_layout = (RelativeLayout) findViewById(R.id.app_info_layout);

        main_config_layout.startAnimation(configAnimationBackIn);
        app_info_layout.startAnimation(configAnimationBackOut);

        main_config_layout.setVisibility(View.VISIBLE);
        app_info_layout.setVisibility(View.GONE);

    }

    /**
     * Back from the email step. All profile views are hidden afterwards so none stays visible
     * behind the menu.
     */
    public void BackFromMyProfileConfigMain(View v) {

        nestlecompraContext.trackEvent("configuración", "mi perfil", "volver", 1);

        RelativeLayout my_profile_layout = (RelativeLayout) findViewById(R.id.my_profile_layout_email_view);

        main_config_layout.startAnimation(configAnimationBackIn);
        my_profile_layout.startAnimation(configAnimationBackOut);

        main_config_layout.setVisibility(View.VISIBLE);
        my_profile_layout.setVisibility(View.GONE);

        hideAllProfileViews();

    }

    public void BackFromMyProfileRegisteredViewMain(View v) {

        nestlecompraContext.trackEvent("configuración", "mi perfil", "volver", 1);

        RelativeLayout registered_view = (RelativeLayout) findViewById(R.id.my_profile_layout_registered_view);

        main_config_layout.startAnimation(configAnimationBackIn);
        registered_view.startAnimation(configAnimationBackOut);

        main_config_layout.setVisibility(View.VISIBLE);
        registered_view.setVisibility(View.GONE);

        hideAllProfileViews();

    }

    /**
     * Picks the profile step from the stored flags: isRegistered shows the registered view,
     * emailSent shows the code entry, and anything else, including missing preferences, shows the
     * email form.
     */
    public void showMyProfileView(View v) {

        nestlecompraContext.trackEvent("configuración", "mi perfil", "", 1);

        // If we are already registered, show registered view
        if (SplashActivity.NestlelistaCompraSharedPreferences != null && SplashActivity.NestlelistaCompraSharedPreferences.getBoolean("isRegistered", false)) {

            // A non-null view tells showRegisteredView to slide out the main menu instead of the
            // code view.
            showRegisteredView(main_config_layout);

        }
        else if (SplashActivity.NestlelistaCompraSharedPreferences != null && SplashActivity.NestlelistaCompraSharedPreferences.getBoolean("emailSent", false)) {

            // Show registered code view, email already sent correctly
            showMyProfileAddRegisterCodeView(main_config_layout);

        }
        else {

            // Show main view, user needs to introduce email
            showMyProfileAddEmailView();

        }

    }

    /**
     * Shows the email form and the one-time profile tutorial overlay, which hideMyProfileTuto
     * turns off for good.
     */
    public void showMyProfileAddEmailView() {

        // Unlike most checks here, this one reads the preferences without testing them for null.
        if (SplashActivity.NestlelistaCompraSharedPreferences.getBoolean("showAccessTuto", true)) {
            tuto_access_my_profile.setVisibility(View.VISIBLE);
        }
        else {
            tuto_access_my_profile.setVisibility(View.GONE);
        }

        // Show the email view
        main_config_layout.startAnimation(configAnimationOut);
        main_config_layout.setVisibility(View.GONE);

        RelativeLayout show_my_profile_email_view = (RelativeLayout) findViewById(R.id.my_profile_layout_email_view);
        show_my_profile_email_view.startAnimation(configAnimationIn);
        show_my_profile_email_view.setVisibility(View.VISIBLE);

    }

    /**
     * Hides the profile tutorial overlay and stores showAccessTuto as false so it stays hidden on
     * later visits.
     */
    public void hideMyProfileTuto(View v) {

        if (tuto_access_my_profile.getVisibility() == View.VISIBLE) {
            tuto_access_my_profile.startAnimation(fade_out);
            tuto_access_my_profile.setVisibility(View.GONE);
        }

        SplashActivity.NestlelistaCompraSharedPreferences_editor.putBoolean("showAccessTuto", false);
        SplashActivity.NestlelistaCompraSharedPreferences_editor.commit();

    }

    /**
     * Shows the confirmation-code step. A null view means the caller is addUser coming from the
     * email form, so that form is slid out. Otherwise the main settings menu is slid out.
     */
    public void showMyProfileAddRegisterCodeView(View v) {

        nestlecompraContext.trackEvent("configuración", "mi perfil", "añadir código de confirmación", 1);

        // showMyProfileView passes main_config_layout, and addUser passes null.
        if (v != null) {

            // Hide the main view
            main_config_layout.startAnimation(configAnimationOut);
            main_config_layout.setVisibility(View.GONE);

        }
        else {

            RelativeLayout hideView = (RelativeLayout) findViewById(R.id.my_profile_layout_email_view);
            hideView.startAnimation(configAnimationOut);
            hideView.setVisibility(View.GONE);

        }

        // Show the code view

        RelativeLayout show_my_profile_code_view = (RelativeLayout) findViewById(R.id.my_profile_layout_code_view);
        show_my_profile_code_view.startAnimation(configAnimationIn);
        show_my_profile_code_view.setVisibility(View.VISIBLE);

        // The result views stay hidden until verifyUser reports success or failure.
        valid_code_check.setVisibility(View.GONE);
        error_code.setVisibility(View.GONE);
        valid_code_text.setVisibility(View.GONE);

        ((EditText)findViewById(R.id.intro_profile_code)).setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // DONE on the code field runs code 1, verifyUser, in the background. The listener
                // is replaced on each call.
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    // checkCode
                    new CallToServer().execute(1);

                }

                return false;

            }

        });

    }

    // Hide all profile views

    public void hideAllProfileViews() {

        // Hides all three profile steps without animation.
        findViewById(R.id.my_profile_layout_code_view).setVisibility(View.GONE);
        findViewById(R.id.my_profile_layout_registered_view).setVisibility(View.GONE);
        findViewById(R.id.my_profile_layout_email_view).setVisibility(View.GONE);

    }

    /**
     * Shows the registered view with the stored email. As with the code view, null means the code
     * view is being left rather than the main menu.
     */
    public void showRegisteredView(View v) {

        nestlecompraContext.trackEvent("configuración", "mi perfil", "introducir email", 1);

        if (v != null) {

            // Hide the main view
            main_config_layout.startAnimation(configAnimationOut);
            main_config_layout.setVisibility(View.GONE);

        }
        else {

            // Entered with null after confirming a code, so the code view slides out.
            RelativeLayout hideView = (RelativeLayout) findViewById(R.id.my_profile_layout_code_view);
            hideView.startAnimation(configAnimationOut);
            hideView.setVisibility(View.GONE);

        }

        // Show the registered view

        RelativeLayout registered_view = (RelativeLayout) findViewById(R.id.my_profile_layout_registered_view);
        registered_view.startAnimation(configAnimationIn);
        registered_view.setVisibility(View.VISIBLE);

        ((TextView)findViewById(R.id.registered_email_text)).setText(SplashActivity.NestlelistaCompraSharedPreferences.getString("registeredEmail", ""));

    }

    /**
     * Drops the emailSent flag so the next profile visit starts at the email form, then slides
     * back to it with an empty field.
     */
    public void changeMailPressed(View v) {

        nestlecompraContext.trackEvent("configuración", "mi perfil", "volver", 1);

        // Committed at once, so reopening settings before anything else still lands on the email
        // form.
        SplashActivity.NestlelistaCompraSharedPreferences_editor.putBoolean("emailSent", false);
        SplashActivity.NestlelistaCompraSharedPreferences_editor.commit();

        RelativeLayout my_profile_layout = (RelativeLayout) findViewById(R.id.my_profile_layout_code_view);
        RelativeLayout backed_layout = (RelativeLayout) findViewById(R.id.my_profile_layout_email_view);

        backed_layout.startAnimation(configAnimationBackIn);
        my_profile_layout.startAnimation(configAnimationBackOut);

        backed_layout.setVisibility(View.VISIBLE);
        my_profile_layout.setVisibility(View.GONE);

        ((EditText)findViewById(R.id.intro_profile_mail)).setText("");

    }

    /**
     * Leaves the profile flow after registering: returns to the main menu, hides the code and
     * email steps, then calls configPressed. With the panel open, that call closes it.
     */
    public void finishRegister(View v) {

        nestlecompraContext.trackEvent("configuración", "mi perfil", "mis listas", 1);

        BackFromMyProfileConfigMain(v);

        RelativeLayout my_profile_layout = (RelativeLayout) findViewById(R.id.my_profile_layout_code_view);
        RelativeLayout backed_layout = (RelativeLayout) findViewById(R.id.my_profile_layout_email_view);

        backed_layout.setVisibility(View.GONE);
        my_profile_layout.setVisibility(View.GONE);

        // config_layout is still visible here, so configPressed takes its closing branch.
        configPressed(v);

    }

    /**
     * Keeps the typed address in registeredEmail, which addUser reads on the background thread. It
     * starts code 0 only for a valid address.
     */
    public void registerMail(View v) {

        registeredEmail = ((EditText)findViewById(R.id.intro_profile_mail)).getText().toString();

        // An invalid address shows a format alert and makes no server call.
        if (isValidEmail(registeredEmail)) {
            new CallToServer().execute(0);
        }
        else {

            AlertUtils.showAlert(this,
                    getResources().getString(R.string.format_error_title),
                    getResources().getString(R.string.is_not_valid_mail),
                    getResources().getString(R.string.ok), null);

        }

    }

    /**
     * Checks the address with Android's Patterns.EMAIL_ADDRESS, which needs the whole string to
     * match.
     */
    public boolean isValidEmail(String email) {

        return Patterns.EMAIL_ADDRESS.matcher(email).matches();

    }

    /**
     * Sets the bullet visibility from the list count, fades the tutorial layout and shows the
     * pager again.
     */
    public void hideTutorial() {

        // Bullets show only from five lists up, as everywhere else.
        if (numListas < 5) {

            pager_bull.setVisibility(View.GONE);

        }
        else {

            pager_bull.setVisibility(View.VISIBLE);

        }

        tutorials_layout.startAnimation(fade_out);
        pager.setVisibility(View.VISIBLE);

    }

    public void closeTutorial(View v) {

        hideTutorial();

    }

    /**
     * Shows tutorial page one. From page two it animates back, and from elsewhere it fades the
     * tutorial layout in on page one. The indicator dots are then set with the first dot white.
     */
    public void showFirstTuto(View v) {

        nestlecompraContext.trackEvent("config_tutorial", "pag 1", "", 1);

        // If we are in tuto_list
        if (tuto_list.getVisibility() == View.VISIBLE) {

            Log.e("MUESTRA PRIMER TUTO", "PRIMERO");

            tuto_home.startAnimation(configAnimationBackIn);
            tuto_list.startAnimation(configAnimationBackOut);

            tuto_home.setVisibility(View.VISIBLE);
            tuto_list.setVisibility(View.GONE);

        }
        else {

            // Opening the tutorial from settings or from scratch makes the whole tutorial layout
            // visible first.
            tutorials_layout.setVisibility(View.VISIBLE);
            tuto_home.startAnimation(fade_in);
            tuto_home.setVisibility(View.VISIBLE);

        }

        findViewById(R.id.circle_tutorial_indicator1).setBackgroundResource(R.drawable.white_circle);
        findViewById(R.id.circle_tutorial_indicator2).setBackgroundResource(R.drawable.gray_circle);
        findViewById(R.id.circle_tutorial_indicator3).setBackgroundResource(R.drawable.gray_circle);

    }

    /**
     * Only repaints the dots for page two. The caller swaps the pages.
     */
    public void showSecondTuto(View v) {

        nestlecompraContext.trackEvent("config_tutorial", "pag 2", "", 1);

        findViewById(R.id.circle_tutorial_indicator1).setBackgroundResource(R.drawable.gray_circle);
        findViewById(R.id.circle_tutorial_indicator2).setBackgroundResource(R.drawable.white_circle);
        findViewById(R.id.circle_tutorial_indicator3).setBackgroundResource(R.drawable.gray_circle);

    }

    /**
     * Slides from page two to page three and repaints the dots.
     */
    public void showThirdTuto(View v) {

        nestlecompraContext.trackEvent("config_tutorial", "pag 3", "", 1);

        tuto_list.startAnimation(configAnimationOut);
        tuto_access.startAnimation(configAnimationIn);

        tuto_list.setVisibility(View.GONE);
        tuto_access.setVisibility(View.VISIBLE);

        findViewById(R.id.circle_tutorial_indicator1).setBackgroundResource(R.drawable.gray_circle);
        findViewById(R.id.circle_tutorial_indicator2).setBackgroundResource(R.drawable.gray_circle);
        findViewById(R.id.circle_tutorial_indicator3).setBackgroundResource(R.drawable.white_circle);

    }

    /**
     * Flips the stored recommendations flag, which defaults to on, commits it and redraws the
     * switch. The bullet drawable sits on the left for off and on the right for on.
     */
    public void activateNestleRecommendations(View v) {

        if (SplashActivity.NestlelistaCompraSharedPreferences != null) {

            // A missing key reads as true, so the first tap turns recommendations off.
            if (SplashActivity.NestlelistaCompraSharedPreferences.getBoolean("ActivateNestleRecomendations", true)) {

                nestlecompraContext.trackEvent("config_tutorial", "sugerencias de productos nestle", "no", 1);

                SplashActivity.NestlelistaCompraSharedPreferences_editor.putBoolean("ActivateNestleRecomendations", false);
                SplashActivity.NestlelistaCompraSharedPreferences_editor.commit();

                toggle_activate_recommendations.setCompoundDrawablesWithIntrinsicBounds(R.drawable.switch_top_bullet, 0, 0, 0);
                toggle_activate_recommendations.setBackgroundResource(R.drawable.switch_off);

            }
            else {

                nestlecompraContext.trackEvent("config_tutorial", "sugerencias de productos nestle", "si", 1);

                SplashActivity.NestlelistaCompraSharedPreferences_editor.putBoolean("ActivateNestleRecomendations", true);
                SplashActivity.NestlelistaCompraSharedPreferences_editor.commit();

                toggle_activate_recommendations.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.switch_top_bullet, 0);
                toggle_activate_recommendations.setBackgroundResource(R.drawable.switch_on);

            }

        }

    }

    /**
     * Redraws the switch from the stored flag without changing it, using the same left-off,
     * right-on layout as activateNestleRecommendations.
     */
    public void changeNestleRecommendationsSettings() {

        if (SplashActivity.NestlelistaCompraSharedPreferences != null) {

            if (SplashActivity.NestlelistaCompraSharedPreferences.getBoolean("ActivateNestleRecomendations", true)) {

                toggle_activate_recommendations.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.switch_top_bullet, 0);
                toggle_activate_recommendations.setBackgroundResource(R.drawable.switch_on);

            }
            else {

                toggle_activate_recommendations.setCompoundDrawablesWithIntrinsicBounds(R.drawable.switch_top_bullet, 0, 0, 0);
                toggle_activate_recommendations.setBackgroundResource(R.drawable.switch_off);

            }

        }

    }

    /**
     * Asks the current page to show its options for the tapped list. The pager sets the current
     * page in setPrimaryItem.
     */
    public void showHomeListOptions(View v) {

        mAdapter.getCurrentItems().showHomeListOptions(v);

    }

    // @ EVENTS

    @Override
    public void onBackPressed() {

        // super runs first and finishes the activity, and the cleanup below still runs in the same
        // call.
        super.onBackPressed();

        if (pager.getVisibility() == View.GONE) {
            pager.setVisibility(View.VISIBLE);
        }

        // Saves the page count under "numPages" for the next session.
        if (SplashActivity.NestlelistaCompraSharedPreferences_editor != null) {
            SplashActivity.NestlelistaCompraSharedPreferences_editor.putInt("numPages", numPages);
            SplashActivity.NestlelistaCompraSharedPreferences_editor.commit();
        }

        if (tuto_home.getVisibility() == View.VISIBLE || tuto_list.getVisibility() == View.VISIBLE) {

            closeTutorial(null);

        }

        // The speech engine is stopped and shut down because the activity is leaving.
        if (talker != null) {
            talker.stop();
            talker.shutdown();
        }

        // Clears any pending shared-list id so the next start does not offer it again.
        SplashActivity.NestlelistaCompraSharedPreferences_editor.putInt("id_list", -1);
        SplashActivity.NestlelistaCompraSharedPreferences_editor.commit();

    }

   /**
    * Back closes one overlay per press: the contact picker, then the tutorial, then settings, then
    * the voice panel. Returning before super.onKeyDown stops the default back handling while an
    * overlay was closed. With none open, speech is shut down and the key goes to super.
    */
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {

       // Only the press, not the release, is handled, so one tap closes one layer.
       if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {

           if (pager.getVisibility() == View.GONE) {
               pager.setVisibility(View.VISIBLE);
           }

           // setMainLayoutEnabled is from the parent activity. It re-enables the home layout
           // before any overlay is closed.
           setMainLayoutEnabled(true, (RelativeLayout) findViewById(R.id.home_layout));

           // Closing the contact picker restores the pager, the settings and share buttons, and
           // hides the voice help ribbon shown by ShowContactsWithEmail.
           if (contacts_layout.getVisibility() == View.VISIBLE) {

               contacts_layout.startAnimation(fade_out);

               contacts_layout.setVisibility(View.GONE);

               // Hide contact view
               pager.setVisibility(View.VISIBLE);
               configuration.setVisibility(View.VISIBLE);
               voice_tutorial.setVisibility(View.GONE);

               share.setVisibility(View.VISIBLE);
               pager.setVisibility(View.VISIBLE);
               share.setVisibility(View.VISIBLE);

               return false;

           }

           if (tutorials_layout.getVisibility() == View.VISIBLE) {
               hideTutorial();
               return false;
           }

           if (config_layout.getVisibility() == View.VISIBLE) {

               hideConfig(null);

               return false;

           }

           if (speak_commands_layout != null) {

               if (speak_commands_layout.getVisibility() == View.VISIBLE) {

                   hideSpeakLayout();

                   return false;

               }

           }

           // No overlay was open, so the activity is about to go. Speech is stopped and released
           // before the default handling.
           if (talker != null) {
               talker.stop();
               talker.shutdown();
           }

       }

       return super.onKeyDown(keyCode, event);

   }


    /**
     * Popup menu callback. pos follows the initActionItem order in initHomeListsViews.
     */
    @Override
    public void onItemClick(int pos) {

        // Each action gets null for the list name, so it uses clicked_list on the current page.
        switch (pos) {

            case 0: // SEND BY MAIL

                sendList(null);
                nestlecompraContext.trackEvent("home", "click+_enviar por email", "", 1);
                break;
            case 1: // ACCESS TO LIST

                accessToList(null);

                nestlecompraContext.trackEvent("home", "click+_dar acceso", "", 1);
                break;
            case 2: // DELETE LIST

                deleteList(null);
                nestlecompraContext.trackEvent("home", "click+_eliminar", "", 1);
                break;
            default:
                break;

        }

    }


    // Send list
    public void sendList(String listName) {

        // Builds an HTML email body from the list's rows and hands it to any app that accepts
        // ACTION_SEND, through a chooser.
        String listToSend;

        // null comes from the popup menu. A name comes from the voice picker in onActivityResult.
        if (listName == null) {
            listToSend = mAdapter.getCurrentItems().getListTitle(clicked_list);
        }
        else {
            listToSend = listName;
        }

        String mailText = "";

        // Rows come back in list order, with category rows mixed among product rows.
        ArrayList<Item> items = nestlecompraContext.databaseLists.getProductList(listToSend);

        mailText += getResources().getString(R.string.email_text_hello) + "<br/>";
        mailText += getResources().getString(R.string.body_share_list) + "<br/>";
        mailText += getResources().getString(R.string.body_share_list_cont) + "<br/>";

        for (int i = 0; i < items.size(); i++) {

            // The cast holds for rows from getProductList, which this method treats as ListItem.
            ListItem item = (ListItem) items.get(i);

            // A category row becomes a bold heading after a blank line. A product row becomes an
            // italic line with name and quantity.
            if (item.isCategory) {
                mailText += "<br/><br/><b>" + item.name + "</b><br/>";
            }

            else {
                mailText += "<br/><i>" + item.name + " " + item.quantity + " " + "</i>";
            }

        }

        mailText += "<br/><br/>";

        // Adds app-store download links for both mobile platforms to the end of the mail.
        mailText += "<b>" + getResources().getString(R.string.email_text_download_ios)
                + "<a href="
                + "https://itunes.apple.com/us/app/id575904971?mt=8" + ">"
                + getResources().getString(R.string.email_text_download_click_here) + "</a></b>" + "<br/>" +
                "<b>" + getResources().getString(R.string.email_text_download_android)
                + "<a href="
                + "https://play.google.com/store/apps/details?id=com.draderen.nestlecompra" + ">"
                + getResources().getString(R.string.email_text_download_click_here) + "</a></b>";

        mailText += "<br/>";
        mailText += getResources().getString(R.string.email_text_end_bye) + ".";

        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("plain/text");
        intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_app_email_body_end));
        // Html.fromHtml turns the markup into styled text, so apps that keep spans show bold and
        // italic.
        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(mailText));

        // An empty chooser title leaves the system chooser to use its own.
        startActivity(Intent.createChooser(intent, ""));


    }

    /**
     * Shares a list, or first asks the user to register. Unregistered users get the settings panel
     * opened on the profile flow. Registered users go on to configureShareListView.
     */
    public void accessToList(String listName) {

        String listToGiveAccess;
        
        if (listName == null) {
            listToGiveAccess = mAdapter.getCurrentItems().getListTitle(clicked_list);
        }
        else {
            listToGiveAccess = listName;
        }

        // Missing preferences skip the registration step and go straight to sharing.
        if (SplashActivity.NestlelistaCompraSharedPreferences != null && !SplashActivity.NestlelistaCompraSharedPreferences.getBoolean("isRegistered", false)) {

            // Show the settings registered view
            config_layout.startAnimation(showConfig);
            configuration.setBackgroundResource(R.drawable.config_button_on);
            config_layout.setVisibility(View.VISIBLE);

            new_list.setVisibility(View.GONE);

            initConfigTypefaces();

            showMyProfileView(null);

        }
        else {

            configureShareListView(listToGiveAccess);

        }

    }

    /**
     * Replaces the home view with a contact picker for sharing the given list. A tapped contact is
     * handled by ContactsAdapter, and a typed address is sent with code 2. listParameters holds
     * the list JSON from Functions.createListJSON.
     */
    public void ShowContactsWithEmail(final JSONObject listParameters) {

        pager.setVisibility(View.GONE);
        configuration.setVisibility(View.GONE);

        // getContactsWithEmail is inherited. Column 1 of its rows is the name and column 2 the
        // email.
        Cursor c = getContactsWithEmail();

        share.setVisibility(View.GONE);

        // The ribbon button speaks a help line about choosing contacts while the picker is open.
        voice_tutorial.setVisibility(View.VISIBLE);
        voice_tutorial.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                nestlecompraContext.trackEvent("home", "click+_dar acceso", "ribbon", 1);
                say(getResources().getString(R.string.help_show_contacts));

            }

        });

        // Names and emails are filled in step, so index i in both belongs to the same contact.
        final ArrayList<String> contact_emails = new ArrayList<String>();
        final ArrayList<String> contact_names = new ArrayList<String>();

        // A null or closed cursor leaves both lists empty, and the picker opens with no rows.
        if (c != null) {

            if (!c.isClosed()) {

                if (c.moveToFirst()) {

                    contact_names.add(c.getString(1));
                    contact_emails.add(c.getString(2));

                    while (c.moveToNext()) {

                        contact_names.add(c.getString(1));
                        contact_emails.add(c.getString(2));

                    }

                }

            }

        }

        contacts_layout.setVisibility(View.VISIBLE);
        pager.setVisibility(View.GONE);
        contacts_layout.startAnimation(fade_in);

        contacts_intro.setTypeface(Fonts.GOTHAM_BOLD);
        // ContactsAdapter gets the list JSON too, so a tapped contact can share without another
        // lookup.
        contacts_list.setAdapter(new ContactsAdapter(this, R.layout.cell_contacts_item, contact_names, contact_emails, listParameters));

        contact_name_et.setTypeface(Fonts.GOTHAM_BOOK);

        contact_name_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    // A typed address must pass the same email pattern as registration before
                    // anything is sent.
                    if (isValidEmail(contact_name_et.getText().toString())) {

                        // emailTo is read later by shareList on the background thread, so it is
                        // set before code 2 starts.
                        emailTo = contact_name_et.getText().toString();

                        // Prevent send email to itself
                        if (!emailTo.equalsIgnoreCase(SplashActivity.NestlelistaCompraSharedPreferences.getString("registeredEmail", ""))) {

                            // Code 2 runs shareList with the JSON given to this constructor.
                            new CallToServer(listParameters).execute(2);

                            nestlecompraContext.trackEvent("home", "click+_dar acceso", "introducir manualmente", 1);
                            pager.setVisibility(View.VISIBLE);
                        }
                        else {

                            AlertUtils.showAlert(HomeActivity.this,
                                    getResources().getString(R.string.alert),
                                    getResources().getString(R.string.register_error_4),
                                    getResources().getString(R.string.ok), null);

                        }

                    }
                    else {

                        AlertUtils.showAlert(HomeActivity.this,
                                getResources().getString(R.string.format_error_title),
                                getResources().getString(R.string.is_not_valid_mail),
                                getResources().getString(R.string.ok), null);

                    }

                }

                return false;

            }

        });

        contact_name_et.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Shows the clear button once text has been inserted. Deleting alone does not hide
                // it, and cancelContactName does.
                if (count > 0) {
                    cancel_name.setVisibility(View.VISIBLE);
                }

            }

        });

    }

    public void cancelContactName(View v) {

        contact_name_et.setText("");

        // Clears the typed address and hides the soft keyboard for that field.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(contact_name_et.getWindowToken(), 0);
        
        cancel_name.setVisibility(View.GONE);

    }

    // Delete list

    public void deleteList(String listName) {

        // Asks for confirmation before deleting. On yes, a shared list is first reported to the
        // server as deleted, then the list is removed locally and the page bookkeeping and
        // first-run overlay are updated.
        final String listToDeleteName;

        if (listName == null) {
            listToDeleteName = mAdapter.getCurrentItems().getListTitle(clicked_list);
        }
        else {
            listToDeleteName = listName;
        }

        DialogInterface.OnClickListener listener1 = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                nestlecompraContext.trackEvent("home", "click+_eliminar", "confirmar eliminar lista", 1);

                // The id is looked up before the local delete, which removes the list by name.
                int idList = nestlecompraContext.databaseLists.getListIdByName(listToDeleteName);

                // Only shared lists tell the server. Code 5 sends the DELETE status for this id.
                if (nestlecompraContext.databaseLists.isShareList(idList)) {

                    int sharedListStatus = SHARED_STATUS.DELETE.getSharedListStatus();
                    new CallToServer(idList, sharedListStatus).execute(5);

                }

                nestlecompraContext.databaseLists.deleteList(listToDeleteName);

                numListas--;

                // Dropping to a multiple of four empties a page. For example, going from 5 lists
                // to 4 lowers numPages from 2 to 1 and removes one bullet.
                if (numListas % 4 == 0) {

                    numPages--;

                    if (numListas < 5) {
                        pager_bull.setVisibility(View.GONE);
                    }

                    // A dot is removed only while there are more dots than pages, and the
                    // selection goes back to page one.
                    if (pager_bull.getChildCount() > numPages) {
                        pager_bull.decreaseItemsCount(false);
                        pager_bull.setSelectedIndex(0);
                    }

                }

                // Rebuilds every page so the deleted list disappears.
                mAdapter.notifyDataSetChanged();

                // The last list was deleted, so the first-run overlay comes back and the flag is
                // committed.
                if (numListas == 0) {

                    nestlecompraContext.trackPageView("/tutorial first run");
                    SplashActivity.NestlelistaCompraSharedPreferences_editor.putBoolean("showFirstTutorial", true);
                    SplashActivity.NestlelistaCompraSharedPreferences_editor.commit();

                    tuto_overlay_home.startAnimation(fade_in);
                    tuto_overlay_home.setVisibility(View.VISIBLE);

                }

                dialog.cancel();

            }

        };

        DialogInterface.OnClickListener listener2 = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                nestlecompraContext.trackEvent("home", "click+_eliminar", "no eliminar lista", 1);
                dialog.cancel();

            }

        };

        DialogInterface.OnCancelListener listener3 = new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {

                dialog.dismiss();

            }

        };

        // The final true and listener3 let the alert be cancelled, which only dismisses it.
        AlertUtils.showAlert(
                this,
                getResources().getString(R.string.delete_list_title),
                getResources().getString(R.string.delete_list_confirm),
                getResources().getString(R.string.yes),
                listener1,
                getResources().getString(R.string.no),
                listener2,
                true,
                listener3);

    }

    // Open list

    public void openList(View v) {

        // Finds which of the four list buttons on the current page was tapped, 0 to 3, and passes
        // it to initAnimation. The value stays -1 for any other view.
        int position = -1;
        View homeCurrentItems = mAdapter.getCurrentItems();

        if (v.getId() == homeCurrentItems.findViewById(R.id.home_list1_button).getId()) {
            position = 0;
        }
        else if (v.getId() == homeCurrentItems.findViewById(R.id.home_list2_button).getId()) {
            position = 1;
        }
        else if (v.getId() == homeCurrentItems.findViewById(R.id.home_list3_button).getId()) {
            position = 2;
        }
        else if (v.getId() == homeCurrentItems.findViewById(R.id.home_list4_button).getId()) {
            position = 3;
        }

        // finishActivity is stored false before ProductsListActivity starts, as in the new-list
        // path.
        SplashActivity.NestlelistaCompraSharedPreferences_editor.putBoolean("finishActivity", false);
        SplashActivity.NestlelistaCompraSharedPreferences_editor.commit();

        initAnimation(position);

    }

    /**
     * Brings the tapped list's layout to the front of the current page and redraws the other list
     * of its pair, 0 with 1 and 2 with 3. It then opens ProductsListActivity for that slot's list.
     */
    public void initAnimation(int pos) {

        HomeListsPageAdapterItems currentPage = mAdapter.getCurrentItems();

        switch (pos) {

        case 0:
            currentPage.getListLayout(0).bringToFront();
            currentPage.getListLayout(1).invalidate();
            break;
        case 1:
            currentPage.getListLayout(1).bringToFront();
            currentPage.getListLayout(0).invalidate();
            break;
        case 2:
            currentPage.getListLayout(2).bringToFront();
            currentPage.getListLayout(3).invalidate();
            break;
        case 3:
            currentPage.getListLayout(3).bringToFront();
            currentPage.getListLayout(2).invalidate();
            break;
        default:break;

        }

        // Intent to the activity

        share.startAnimation(hideCoupons);

        // "newList" false tells the list screen this is an existing list. Its title is read from
        // the current page by slot.
        Intent intent_open_list = new Intent(HomeActivity.this, ProductsListActivity.class);
        intent_open_list.putExtra("newList", false);
        intent_open_list.putExtra("listName", mAdapter.getCurrentItems().getCurrentListTitle(pos));
        startActivity(intent_open_list);

    }

    /**
     * Offers an incoming shared list with accept and deny buttons. Accept sends ACCEPT with code 5
     * and downloads the list with code 7, which closes the dialog when done. Deny sends DENY and
     * closes the dialog. The pending id is cleared before and after so the offer is not repeated.
     */
    @Background
    public void receiveList(final int listId) {

        // Cleared at once, so a resume while the alert is open does not take the id_list branches
        // again.
        SplashActivity.NestlelistaCompraSharedPreferences_editor.putInt("id_list", -1).commit();

        DialogInterface.OnClickListener listener1 = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Accepting a list counts as leaving first run: the overlay is hidden and the flag
                // stored.
                if (tuto_overlay_home.getVisibility() == View.VISIBLE) {

                    SplashActivity.NestlelistaCompraSharedPreferences_editor.putBoolean("showFirstTutorial", false);
                    SplashActivity.NestlelistaCompraSharedPreferences_editor.commit();

                    tuto_overlay_home.setVisibility(View.GONE);
                    tuto_overlay_home.setVisibility(View.GONE);

                }

                status_shared_list = SHARED_STATUS.ACCEPT.getSharedListStatus();
                // The status update and the download run as two separate tasks, and this code does
                // not order one after the other.
                new CallToServer(listId, status_shared_list).execute(5);
                new CallToServer(listId, dialog).execute(7);

            }

        };

        // Denying only reports the status, and nothing is downloaded.
        DialogInterface.OnClickListener listener2 = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                status_shared_list = SHARED_STATUS.DENY.getSharedListStatus();
                new CallToServer(listId, status_shared_list).execute(5);
                dialog.cancel();

            }

        };

        DialogInterface.OnCancelListener listener3 = new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {

                dialog.dismiss();

            }

        };

        AlertUtils.showAlert(
                this,
                getResources().getString(R.string.alert),
                getResources().getString(R.string.get_shared_list_alert),
                getResources().getString(R.string.accept),
                listener1,
                getResources().getString(R.string.deny),
                listener2,
                true,
                listener3);

        SplashActivity.NestlelistaCompraSharedPreferences_editor.putInt("id_list", -1);
        SplashActivity.NestlelistaCompraSharedPreferences_editor.commit();

    }

    /**
     * Runs on the CallToServer thread. It downloads a shared list and stores it locally, then
     * refreshes the pages on the UI thread. Unregistered users are sent to the profile flow and
     * the reply is not parsed. The dialog passed in is cancelled at the end in all cases.
     */
    public void getSharedList(int listId, DialogInterface dialog) {

        // The request is sent before the registration check, so it goes out even when the user
        // turns out to be unregistered.
        String result = Functions.getSharedList(SplashActivity.NestlelistaCompraSharedPreferences.getString("registeredEmail", ""),
                SplashActivity.NestlelistaCompraSharedPreferences.getString("token", ""), listId, this);

        if (SplashActivity.NestlelistaCompraSharedPreferences != null && !SplashActivity.NestlelistaCompraSharedPreferences.getBoolean("isRegistered", false)) {

            // Show the settings registered view, on the UI thread, as this runs inside CallToServer
            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    config_layout.startAnimation(showConfig);
                    configuration.setBackgroundResource(R.drawable.config_button_on);
                    config_layout.setVisibility(View.VISIBLE);

                    new_list.setVisibility(View.GONE);

                    initConfigTypefaces();

                    showMyProfileView(null);

                }

            });

        }
        else {

            try {

                // The reply is an object whose only key is the list name. Its value holds
                // "id_lista", "update" and the list contents.
                JSONTokener tokener = new JSONTokener(result);
                JSONObject jsonObj = new JSONObject(tokener);
                // Takes the first key, so only one list per reply is read.
                String receivedListName = jsonObj.names().getString(0);

                JSONObject listParams = jsonObj.getJSONObject(receivedListName);
                String id_list = listParams.getString("id_lista");
                String update = listParams.getString("update");

                // Add list to the local db

                Functions.unparseJSON(listParams, receivedListName, id_list, update, this);

                // After the list is stored, the page count, adapter and bullets are refreshed on
                // the UI thread.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        tuto_overlay_home.setVisibility(View.GONE);
                        current_page = pager.getCurrentItem();
                        updateNumPages();
                        mAdapter.notifyDataSetChanged();

                        // Adds dots until they match the new page count, then selects the first
                        // page.
                        while (pager_bull.getChildCount() < numPages) {
                            pager_bull.increaseItemsCount(false);
                        }

                        pager_bull.setSelectedIndex(0);
                        updateBullVisibility();

                    }

                });

            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Runs after a parse failure too, since the exceptions are only printed.
        dialog.cancel();

    }

    /**
     * Shows bullets only from five lists up, which is the same rule used elsewhere.
     */
    public void updateBullVisibility() {

        if (numListas < 5) {

            pager_bull.setVisibility(View.GONE);

        }
        else {

            pager_bull.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Sends a list's new sharing status with the stored email and token. CallToServer runs it as
     * code 5.
     */
    public void setSharedListStatus(int listid, int status) {

        Functions.setStatusShareList(SplashActivity.NestlelistaCompraSharedPreferences.getString("registeredEmail", ""),
                SplashActivity.NestlelistaCompraSharedPreferences.getString("token", ""), listid, status, this);

    }

    // BACKGROUND CALLS

    public class CallToServer extends AsyncTask<Integer, Integer, Boolean> {

        /**
         * Fields of CallToServer, which runs one server call per execute(code) off the UI thread.
         * The constructor used fills only the fields that code needs: a JSONObject for 2, a list
         * name for 4, id and status for 5, id and dialog for 7. Codes 0, 1, 3 and 6 use the
         * no-argument constructor. The called methods post their own UI work, so onPostExecute is
         * empty.
         */
        int listid;
        int status;
        String listNameToRestrictAccess;
        JSONObject listParameters;
        DialogInterface dialog;

        @Override
        protected void onPreExecute() {}

        /**
         * Used for code 2, sharing a list with emailTo.
         */
        public CallToServer(JSONObject listParameters) {

            this();
            this.listParameters = listParameters;

        }

        /**
         * Used for code 4, stopping the sharing of the named list.
         */
        public CallToServer(String listName) {
            this.listNameToRestrictAccess = listName;

        }

        /**
         * Used for code 5, sending a sharing status for a list id.
         */
        public CallToServer(int listid, int status) {

            this.listid = listid;
            this.status = status;

        }

        /**
         * Used for code 7. getSharedList cancels the dialog when it finishes.
         */
        public CallToServer(int listid, DialogInterface dialog) {

            this.listid = listid;
            this.dialog = dialog;

        }

        public CallToServer() {}

        /**
         * Only the first code is read, and unknown codes do nothing. The result is true in every
         * case, failures included.
         */
        @Override
        protected Boolean doInBackground(Integer... function_code) {

            switch (function_code[0]) {

                case 0: // Add user

                    addUser();

                    break;

                case 1: // Verify User

                    verifyUser();

                    break;

                case 2: // Share list

                    shareList(listParameters);

                    break;

                case 3: // receiveList

                    // Reads the pending list id here, defaulting to 0, so the value is taken when
                    // the task runs, not when it was started.
                    receiveList(SplashActivity.NestlelistaCompraSharedPreferences.getInt("id_list", 0));

                    break;

                case 4: // restrict access

                    restrictAccess(listNameToRestrictAccess, clicked_list);

                    break;

                case 5: // Update shared list status

                    setSharedListStatus(listid, status);

                    break;

                case 6: // Logout

                    logOut();

                    break;

                case 7: // Read shared list

                    getSharedList(listid, dialog);

                    break;

                default: break;

            }

            return true;

        }

        @Override
        protected void onProgressUpdate(Integer... progress) {}

        @Override
        protected void onPostExecute(Boolean result) {

        }

    }

    /**
     * Registers registeredEmail with the server using the token from MMMSavedPreferences, on the
     * CallToServer thread. On success it stores the returned token, email and emailSent and moves
     * to the code step.
     */
    public void addUser() {

        Log.e("ANTES DE LA LLAMADA A ADD USER", "ANTES----------------------");

        // A reply of one character is an error code for showErrorMessage; a longer one is the
        // token, saved on success.
        final String token = Functions.addUser(registeredEmail, MMMSavedPreferences.getToken(this), this, 1);

        Log.e("DESPUES DE LA LLAMADA A ADD USER", "DESPUES----------------------");

        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // Checks the email again on the UI thread. The token must be longer than one
                // character for the step to count as successful.
                if (registeredEmail.length() > 0 && isValidEmail(registeredEmail) && token.length() > 1) {

                    // The token is put before showMyProfileAddRegisterCodeView runs, and the
                    // commit below covers it and the email together.
                    SplashActivity.NestlelistaCompraSharedPreferences_editor.putString("token", token);
                    showMyProfileAddRegisterCodeView(null);

                    SplashActivity.NestlelistaCompraSharedPreferences_editor.putString("registeredEmail", registeredEmail);
                    SplashActivity.NestlelistaCompraSharedPreferences_editor.putBoolean("emailSent", true);
                    SplashActivity.NestlelistaCompraSharedPreferences_editor.commit();

                }
                else {

                    showErrorMessage(token);

                }

            }

        });

    }

    /**
     * Sends the stored email and the typed code for checking. A trimmed, case-insensitive "ok"
     * marks the user registered and shows the greeting. Any other reply shows the code error and
     * sets isError.
     */
    public void verifyUser() {

        final String response = Functions.verifyUser(SplashActivity.NestlelistaCompraSharedPreferences.getString("registeredEmail", ""),
                ((EditText)findViewById(R.id.intro_profile_code)).getText().toString(), this);

        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // isRegistered set here is what showMyProfileView and accessToList check later.
                if (response.trim().equalsIgnoreCase("ok")) {

                    SplashActivity.NestlelistaCompraSharedPreferences_editor.putBoolean("isError", false);
                    SplashActivity.NestlelistaCompraSharedPreferences_editor.putBoolean("isRegistered", true);
                    SplashActivity.NestlelistaCompraSharedPreferences_editor.commit();

                    change_mail.setVisibility(View.GONE);
                    back_to_lists.setVisibility(View.VISIBLE);

                    valid_code_check.setVisibility(View.VISIBLE);
                    error_code.setVisibility(View.GONE);

                    valid_code_text.setText(getResources().getString(R.string.greetings_text));
                    valid_code_text.setVisibility(View.VISIBLE);

                }
                else {

                    nestlecompraContext.trackEvent("configuración", "mi perfil", "añadir código erroneo de confirmación", 1);

                    valid_code_check.setVisibility(View.GONE);
                    valid_code_text.setText(getResources().getString(R.string.code_error_text));
                    error_code.setVisibility(View.VISIBLE);
                    valid_code_text.setVisibility(View.VISIBLE);

                    // set error

                    SplashActivity.NestlelistaCompraSharedPreferences_editor.putBoolean("isError", true);

                    SplashActivity.NestlelistaCompraSharedPreferences_editor.commit();

                }

            }

        });

    }

    /**
     * Sends the list JSON to the server for emailTo, using the stored token and email. A reply
     * longer than two characters is parsed as JSON with the list's server id. A reply of "4"
     * offers to mail an invitation to install the app. Any other reply changes nothing.
     */
    public void shareList(JSONObject listParameters) {

        String result = Functions.shareList(listParameters, SplashActivity.NestlelistaCompraSharedPreferences.getString("token", ""),
                SplashActivity.NestlelistaCompraSharedPreferences.getString("registeredEmail", ""),
                emailTo, this);

        try {

            if (result.length() > 2) {
            
                // The server reply must hold "id_list". If it does not, the JSONException is
                // caught below and nothing is shown.
                JSONObject json_params = new JSONObject(result);

                // The title is the single key of the JSON built by createListJSON.
                String listTitle = listParameters.names().getString(0);

                nestlecompraContext.trackEvent("home", "click+_dar acceso", "alertview usuario reconoido", 1);

                // The shared list, the only key of listParameters, gets the server id and shared
                // flag 1.
                nestlecompraContext.databaseLists.updateList(listTitle, json_params.getString("id_list"), "", 1);

                // The success alert and the closing of the picker run on the UI thread, because
                // this method runs inside CallToServer.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        AlertUtils.showAlert(HomeActivity.this,
                                "¡" + HomeActivity.this.getResources().getString(R.string.done_min) + "!",
                                HomeActivity.this.getResources().getString(R.string.share_list_done),
                                HomeActivity.this.getResources().getString(R.string.ok), null);

                        contacts_layout.startAnimation(fade_out);
                        contacts_layout.setVisibility(View.GONE);
                        configuration.setVisibility(View.VISIBLE);
                        pager.setVisibility(View.VISIBLE);
                        voice_tutorial.setVisibility(View.GONE);

                        share.setVisibility(View.VISIBLE);

                        // No page is built yet when the share was asked for from another screen;
                        // the pages are built from the database.
                        if (mAdapter.getCurrentItems() != null)
                            mAdapter.getCurrentItems().showHideSharedRibbon(clicked_list, View.VISIBLE);

                        mAdapter.notifyDataSetChanged();

                    }

                });

            }
            else if (result.trim().equalsIgnoreCase("4")) {

                // The address is not a known user, so the next step offers to email them about
                // installing the app.
                nestlecompraContext.trackEvent("home", "click+_dar acceso", "alertview usuario no reconoido", 1);

                // send mail to a not yet registered user to download the app

                DialogInterface.OnClickListener listener_send_mail = new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The invite goes only to the address typed or picked for this share.
                        String[] email = { emailTo };
                        String emailText = getResources().getString(R.string.email_text_hello) + "<br/>"
                                + getResources().getString(R.string.user_no_registered_mail_body) + "<br/>"
                                + getResources().getString(R.string.user_no_registered_mail_body_cont) + "<br/>"
                                + getResources().getString(R.string.can_download_ios) + " "
                                + "<a href=" + "https://itunes.apple.com/us/app/id575904971?mt=8" + ">"
                                + getResources().getString(R.string.email_text_download_click_here) + "</a>" + "<br/>"
                                + getResources().getString(R.string.can_download_android) + " "
                                + "<a href=" + "https://play.google.com/store/apps/details?id=com.draderen.nestlecompra" + ">"
                                + getResources().getString(R.string.email_text_download_click_here) + "</a>" + "<br/>"
                                + getResources().getString(R.string.enjoy_it);

                        // shareByMail on the app context opens the mail. Then the picker closes as
                        // it does after a successful share.
                        nestlecompraContext.shareByMail(HomeActivity.this, email, getResources().getString(R.string.share_app_email_subject), emailText);

                        contacts_layout.startAnimation(fade_out);
                        contacts_layout.setVisibility(View.GONE);
                        configuration.setVisibility(View.VISIBLE);
                        voice_tutorial.setVisibility(View.GONE);

                        share.setVisibility(View.VISIBLE);
                        pager.setVisibility(View.VISIBLE);

                    }

                };

                AlertUtils.showAlert(this,
                        getResources().getString(R.string.alert),
                        getResources().getString(R.string.register_error_4),
                        getResources().getString(R.string.yes),
                        listener_send_mail,
                        getResources().getString(R.string.no),
                        null,
                        true,
                        null);

            }

        }
        catch (JSONException e) {

            e.printStackTrace();

        }

    }

    /**
     * Checks the list's shared state by its id. A list not yet shared goes to the contact picker.
     * A shared one asks whether to stop sharing, and yes runs code 4.
     */
    public void configureShareListView(final String listName) {
        
        // getListIdByName gives the id that isShareList checks for the shared state.
        int idList = nestlecompraContext.databaseLists.getListIdByName(listName);

        if (!nestlecompraContext.databaseLists.isShareList(idList)) {

            giveAccess(listName);

        }
        else {

            // Only "yes" has a listener. "No" just closes the alert.
            DialogInterface.OnClickListener listener_restrict = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    new CallToServer(listName).execute(4);

                }

            };

            AlertUtils.showAlert(this,
                    getResources().getString(R.string.no_share_users_alert_title),
                    getResources().getString(R.string.no_share_users_alert),
                    getResources().getString(R.string.yes),
                    listener_restrict,
                    getResources().getString(R.string.no),
                    null,
                    true,
                    null);

        }

    }

    /**
     * Packs the list's products and categories into JSON and opens the contact picker with it.
     */
    public void giveAccess(String listName) {
        
        ArrayList<Item> items = nestlecompraContext.databaseLists.getProductList(listName);
        ArrayList<Category> categories = nestlecompraContext.databaseLists.getCategoriesInList(listName, this);
        
        JSONObject listParameters = Functions.createListJSON(listName, items, categories, nestlecompraContext, this);

        ShowContactsWithEmail(listParameters);

    }

    /**
     * Stops sharing a list: it stores the list's negated id with the current time as its update
     * value and shared flag 0, hides the shared ribbon at listPosition, and tells the server with
     * code 5 and DELETE.
     */
    public void restrictAccess(final String listName, final int listPosition) {

        nestlecompraContext.trackEvent("home", "click+_dejar de compartir", "", 1);

        // negate the list id
        int idList = nestlecompraContext.databaseLists.getListIdByName(listName);
        // For example, id 12 is stored as "-12". The current time in milliseconds is stored as
        // text for the update value.
        nestlecompraContext.databaseLists.updateList(listName, -idList + "", System.currentTimeMillis() + "", 0);

        // Posted to the UI thread because logOut and code 4 call this from the background.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if (mAdapter.getCurrentItems() != null) // no page built yet, as in shareList
                    mAdapter.getCurrentItems().showHideSharedRibbon(listPosition, View.GONE);

                mAdapter.notifyDataSetChanged();

            }

        });

        // idList still holds the positive id read before the update, so the server receives the
        // original id.
        new CallToServer(idList, SHARED_STATUS.DELETE.getSharedListStatus()).execute(5);

    }

    /**
     * Stops speech when the screen is no longer visible. The engine is kept so it can be used
     * again after a restart.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (talker != null) {
            talker.stop();
        }
    }

    /**
     * Clears the pending shared-list id before the activity goes, as onBackPressed also does.
     */
    @Override
    public void onDestroy() {

        SplashActivity.NestlelistaCompraSharedPreferences_editor.putInt("id_list", -1);
        SplashActivity.NestlelistaCompraSharedPreferences_editor.commit();

        super.onDestroy();

    }

    /**
     * Pager adapter that shows four lists per page. Each page is a HomeListsPageAdapterItems built
     * from the database for its index, and the page the pager treats as current is remembered for
     * the activity's list actions.
     */
    public static class ListPagesAdapter extends PagerAdapter {

        /**
         * Context passed to every page view it creates.
         */
        private final Context context;
        /**
         * Page the pager last made primary. It is null until the first setPrimaryItem call.
         */
        private HomeListsPageAdapterItems currentItems;

        public ListPagesAdapter(Context c) {
            this.context = c;
        }

        /**
         * Counts lists in the database on every call and closes the cursor, then rounds up to
         * pages. For example, 0 lists give 0 pages, 4 give 1 and 5 give 2.
         */
        @Override
        public int getCount() {

            int count;

            Cursor cursorLists = nestlecompraContext.databaseLists.getAllLists();
            int listsCount = cursorLists.getCount();
            cursorLists.close();

            if (listsCount % 4 == 0) {
                count = listsCount/4;
            } else {
                count = (listsCount/4)+1;
            }

            return count;

        }

        /**
         * POSITION_NONE makes the pager destroy and rebuild every page on notifyDataSetChanged.
         * That is how list changes reach the screen.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * Removes the page view that instantiateItem added.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }

        /**
         * Builds a new page for this index. The page loads its own lists through
         * nestlecompraContext.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            HomeListsPageAdapterItems view = new HomeListsPageAdapterItems(context, nestlecompraContext, position);
            view.setTag(position);

            // The view is added at index 0 of the container, and the same view is returned as the
            // page key.
            container.addView(view, 0);
            return view;
        }

        /**
         * The pager calls this for the page it treats as current. Activity methods reach that page
         * through getCurrentItems.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            currentItems = (HomeListsPageAdapterItems) object;
        }

        /**
         * The page key is the view itself, so identity comparison is enough.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * May return null before the pager has set a primary page, which shareList and
         * restrictAccess check for.
         */
        public HomeListsPageAdapterItems getCurrentItems() {
            return currentItems;
        }

    }

}
