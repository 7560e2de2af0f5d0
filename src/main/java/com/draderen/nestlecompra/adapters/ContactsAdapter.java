/*
 * Lists contacts as rows of name and email taken from two parallel lists indexed by row position.
 * The row count comes from the names list, so the emails list must hold at least as many entries.
 * Tapping a row whose email differs, ignoring case, from the registered email stored in shared
 * preferences does three things: it makes that email HomeActivity's emailTo, starts that
 * activity's CallToServer task with this adapter's list parameters, and shows the pager. Tapping a
 * row with one's own email shows an alert instead.
 */
package com.draderen.nestlecompra.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.draderen.library.utils.AlertUtils;
import com.draderen.nestlecompra.HomeActivity;
import com.draderen.nestlecompra.R;
import com.draderen.nestlecompra.SplashActivity;
import com.cydeza.barcodescanner.database.Fonts;

import java.util.ArrayList;

import org.json.JSONObject;

public class ContactsAdapter extends ArrayAdapter<String> {
	
	private int layoutResourceId;
	private Context context;
	private ArrayList<String> contactNames=new ArrayList<String>();
	private ArrayList<String> contactEmails=new ArrayList<String>();
	private JSONObject listParameters;
	
	public ContactsAdapter(Context context, int layoutResourceId,ArrayList<String> contact_names,ArrayList<String> contact_emails,JSONObject listParameters) {
        super(context, layoutResourceId);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        contactNames=contact_names;
        contactEmails=contact_emails;
        this.listParameters=listParameters;
    }
	
	@Override
    public int getCount() {
        return contactNames.size();
    }
	
    static class ContactsHolder {
    	TextView contactName; 
    	TextView contactEmail;
	}
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ContactsHolder holder = null;
        // A new row is inflated and its holder stored as the tag; a recycled row gets its holder
        // back from the tag. Both are then rebound below.
        if(row == null) {        
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new ContactsHolder();
            holder.contactEmail = (TextView)row.findViewById(R.id.contact_email);
            holder.contactName = (TextView)row.findViewById(R.id.contact_name);
            row.setTag(holder);
        } else {
        	holder = (ContactsHolder)row.getTag();
        }
        
        holder.contactName.setTypeface(Fonts.GOTHAM_BOLD);
        holder.contactEmail.setTypeface(Fonts.GOTHAM_BOOK);
        
        holder.contactName.setText(contactNames.get(position));
        holder.contactEmail.setText(contactEmails.get(position));
        
        
        // The listener is replaced on every bind so the position it captures matches the row's
        // current contact, including on recycled rows.
        row.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!contactEmails.get(position).equalsIgnoreCase(SplashActivity.NestlelistaCompraSharedPreferences.getString("registeredEmail", ""))){
					HomeActivity.shareInstance.emailTo=contactEmails.get(position);
					// The task is created through the HomeActivity instance because CallToServer
					// is an inner class of that activity.
					HomeActivity.shareInstance.new CallToServer(listParameters).execute(2);
						
					HomeActivity.nestlecompraContext.trackEvent("home", "click+_dar acceso", "seleccionar contacto agenda", 1);
					
					HomeActivity.pager.setVisibility(View.VISIBLE);

				}else{
					// All texts come from string resources; the alert has a single button and
					// passes null as the last argument.
					AlertUtils.showAlert(context, context.getResources().getString(R.string.alert), context.getResources().getString(R.string.register_error_4), context.getResources().getString(R.string.ok), null);
				}		
			}
		});
        
        
        return row;
    }
}
