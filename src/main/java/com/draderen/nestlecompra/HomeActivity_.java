/*
 * Extends HomeActivity with view binding, background execution and intent building. Every
 * setContentView overload ends in afterSetContentView_, which looks up each view field by id and
 * then calls initComponents. Because of this, the setContentView call in onCreate binds the fields
 * after HomeActivity's own onCreate has run. receiveList hands the parent's implementation to
 * BackgroundExecutor. The nested builder wraps an Intent aimed at this class for callers to start.
 */
package com.draderen.nestlecompra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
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

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.googlecode.androidannotations.api.SdkVersionHelper;
import com.draderen.nestlecompra.views.EditTextView;
import com.draderen.nestlecompra.views.PagerView;

public final class HomeActivity_
    extends HomeActivity
{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ runs before super.onCreate and does nothing.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Binds the fields and runs initComponents. The parent's onCreate has already run by this
        // point, with the fields still unbound unless it set content itself.
        setContentView(R.layout.activity_home);
    }

    private void init_(Bundle savedInstanceState) {
    }

    /**
     * Each field is read with findViewById, which yields null for an id missing from the current
     * layout; initComponents runs last so it sees every field already set.
     */
    private void afterSetContentView_() {
        privacity_text = ((TextView) findViewById(R.id.privacity_text));
        voice_tutorial = ((ToggleButton) findViewById(R.id.voice_tutorial));
        tuto_access = ((RelativeLayout) findViewById(R.id.tuto_access));
        back_to_lists = ((Button) findViewById(R.id.back_to_lists));
        registered_profile_text = ((TextView) findViewById(R.id.registered_profile_text));
        cancel_name = ((ImageButton) findViewById(R.id.cancel_name));
        titlebar_header_view = findViewById(R.id.titlebar_header_view);
        developed = ((TextView) findViewById(R.id.developed));
        back_profile_code_view = ((Button) findViewById(R.id.back_profile_code_view));
        main_config_layout = ((LinearLayout) findViewById(R.id.main_config_layout));
        back_profile_registered = ((Button) findViewById(R.id.back_profile_registered));
        intro_profile_code = ((EditText) findViewById(R.id.intro_profile_code));
        toggle_activate_recommendations = ((ToggleButton) findViewById(R.id.toggle_activate_recommendations));
        contact_name_et = ((EditTextView) findViewById(R.id.contact_name_et));
        commands_title = ((TextView) findViewById(R.id.commands_title));
        intro_profile_text = ((TextView) findViewById(R.id.intro_profile_text));
        change_mail = ((Button) findViewById(R.id.change_mail));
        speak_commands_layout_bg = ((FrameLayout) findViewById(R.id.speak_commands_layout_bg));
        registered_email_text = ((TextView) findViewById(R.id.registered_email_text));
        configuration = ((ImageButton) findViewById(R.id.configuration));
        confirm_profile_text = ((TextView) findViewById(R.id.confirm_profile_text));
        valid_code_text = ((TextView) findViewById(R.id.valid_code_text));
        config_menu_shadow = findViewById(R.id.config_menu_shadow);
        contacts_layout = ((FrameLayout) findViewById(R.id.contacts_layout));
        newListBg = findViewById(R.id.newListBg);
        back_profile_email_view = ((Button) findViewById(R.id.back_profile_email_view));
        speakButton = ((ToggleButton) findViewById(R.id.speakButton));
        config_see_tutorial = ((TextView) findViewById(R.id.config_see_tutorial));
        valid_code_check = ((TextView) findViewById(R.id.valid_code_check));
        send_email = ((Button) findViewById(R.id.send_email));
        config_layout = ((FrameLayout) findViewById(R.id.config_layout));
        tutorials_layout = ((FrameLayout) findViewById(R.id.tutorials_layout));
        contacts_intro = ((TextView) findViewById(R.id.contacts_intro));
        config_app_info = ((Button) findViewById(R.id.config_app_info));
        commands_list = ((ListView) findViewById(R.id.commands_list));
        error_code = ((TextView) findViewById(R.id.error_code));
        tuto_access_my_profile = ((ImageView) findViewById(R.id.tuto_access_my_profile));
        config_recommend_nestle = ((TextView) findViewById(R.id.config_recommend_nestle));
        info_profile_text = ((TextView) findViewById(R.id.info_profile_text));
        intro_profile_mail = ((TextView) findViewById(R.id.intro_profile_mail));
        config_my_profile = ((TextView) findViewById(R.id.config_my_profile));
        pager_bull = ((PagerView) findViewById(R.id.pager_bull));
        config_title = ((TextView) findViewById(R.id.config_title));
        tuto_home = ((RelativeLayout) findViewById(R.id.tuto_home));
        my_shopping_list_text = ((TextView) findViewById(R.id.my_shopping_list_text));
        tuto_list = ((RelativeLayout) findViewById(R.id.tuto_list));
        pager = ((ViewPager) findViewById(R.id.pager));
        shareApp_btn = ((Button) findViewById(R.id.shareApp_btn));
        tuto_overlay_home = ((ImageView) findViewById(R.id.tuto_overlay_home));
        share = ((ImageButton) findViewById(R.id.share));
        back_app_info = ((Button) findViewById(R.id.back_app_info));
        new_list = ((ImageButton) findViewById(R.id.new_list));
        contacts_list = ((ListView) findViewById(R.id.contacts_list));
        version = ((TextView) findViewById(R.id.version));
        midText = ((TextView) findViewById(R.id.midText));
        speak_commands_layout = ((FrameLayout) findViewById(R.id.speak_commands_layout));
        logout_btn = ((Button) findViewById(R.id.logout_btn));
        initComponents();
    }

    /**
     * Each overload calls the parent first and then rebinds, so any content change repoints the
     * fields to the new views and runs initComponents again.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        afterSetContentView_();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        afterSetContentView_();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        afterSetContentView_();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below SDK level 5 the framework does not dispatch onBackPressed, so the first back press
        // (repeat count 0) is routed there by hand; the key is still passed on to super.
        if (((SdkVersionHelper.getSdkInt()< 5)&&(keyCode == KeyEvent.KEYCODE_BACK))&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Entry point for the builder, used as HomeActivity_.intent(ctx).flags(f).start().
     */
    public static HomeActivity_.IntentBuilder_ intent(Context context) {
        return new HomeActivity_.IntentBuilder_(context);
    }

    /**
     * Runs the parent's receiveList on BackgroundExecutor and returns at once. A RuntimeException
     * in it is logged, not rethrown. Because the parent's code runs off the calling thread, any
     * view work in it must be posted to the main thread.
     */
    @Override
    public void receiveList(final int listId) {
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    HomeActivity_.super.receiveList(listId);
                } catch (RuntimeException e) {
                    Log.e("HomeActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    /**
     * Holds one Intent aimed at HomeActivity_ plus the context that will start it; flags returns
     * the builder so calls can be chained.
     */
    public static class IntentBuilder_ {

        private Context context_;
        /**
         * Every builder method changes this single Intent.
         */
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, HomeActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        /**
         * setFlags replaces any flags set earlier instead of adding to them.
         */
        public HomeActivity_.IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        /**
         * Only an Activity can receive a result; any other context falls back to a plain start, so
         * no result comes back.
         */
        public void startForResult(int requestCode) {
            if (context_ instanceof Activity) {
                ((Activity) context_).startActivityForResult(intent_, requestCode);
            } else {
                context_.startActivity(intent_);
            }
        }

    }

}
