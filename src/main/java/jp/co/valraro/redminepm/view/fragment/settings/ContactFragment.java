/*
 * Contact form in which the user picks a category from a single-choice dialog and types a
 * description. Send gathers these, together with the account's Redmine version, the app and OS
 * versions and the device locale, into the contact map and validates it through the model. After
 * the user confirms, it hands the map and a prepared request to model.sendMail. The success dialog
 * closes the host activity, and a failure shows a generic error. The page phrase in the note text
 * becomes a link to the service's app when that app is installed and to its web page otherwise.
 */
package jp.co.valraro.redminepm.view.fragment.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.valraro.pmfw.util.CommonUtil;
import jp.co.valraro.pmfw.util.Dialog;
import jp.co.valraro.pmfw.util.HttpRequest;
import jp.co.valraro.redminepm.R;
import jp.co.valraro.redminepm.common.CommonInfo;
import jp.co.valraro.redminepm.common.FragmentBase;
import jp.co.valraro.redminepm.model.SettingsModel;

/**
 *
 * Contact Fragment Class
 *
 */

public class ContactFragment extends FragmentBase {

	private SettingsModel model = new SettingsModel();
	private View viewContact;
	/**
	 * Loaded from resources once. The dialog's which index and the preselected index both point
	 * into this array.
	 */
	private String[] categories;
	/**
	 * Rebuilt on every Send tap and read later by the confirm handler when the request is sent.
	 */
	private HashMap<String,Object> contact;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
        viewContact = inflater.inflate(R.layout.fragment_contact, container, false);

        EditText textCategory = (EditText) viewContact.findViewById(R.id.textCategory);

        categories = getStrings(R.array.contact_categories);

        textCategory.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TextView textCategory = (TextView) viewContact.findViewById(R.id.textCategory);
				// Stays 0 when the field is empty or its text matches no category, so the first
				// category is preselected.
				int checked = 0;

				for(int i=0;i<categories.length;i++) {
					if(categories[i].equals(textCategory.getText().toString())) {
						checked = i;
						break;
					}
				}

				Dialog categoryDialog = new Dialog(getActivity());
				categoryDialog.setTitle(getString(R.string.contact_category));

				categoryDialog.showSingleChoiceItems(categories,
						 checked,
	        			new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						TextView textCategory = (TextView) viewContact.findViewById(R.id.textCategory);
						// which is the tapped item's index in categories.
						textCategory.setText(categories[which]);

						dialog.dismiss();
					}
				},
				getString(R.string.dialog_cancel));
			}
		});

        Button btnSend = (Button) viewContact.findViewById(R.id.btnSend);
        btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
		        EditText textCategory = (EditText) viewContact.findViewById(R.id.textCategory);
		        String category = textCategory.getText().toString();

		        EditText textDescription = (EditText) viewContact.findViewById(R.id.textDescription);
		        SpannableStringBuilder sbDescription = (SpannableStringBuilder) textDescription.getText();

		        CommonInfo commonInfo = CommonInfo.getInstance();
		        contact = new HashMap<String,Object>();
		        contact.put("category",category);
		        contact.put("description",sbDescription.toString());
		        contact.put("deviceType","android");
		        // Requires CommonInfo to hold a current account, since get is called on it
		        // directly.
		        contact.put("version",commonInfo.getCurrentAccount().get("redmine_version"));
		        contact.put("applicationVersion",CommonUtil.getApplicationVersion(getActivity().getPackageManager(), getActivity().getPackageName()));
		        contact.put("osVersion",Build.VERSION.RELEASE);
		        contact.put("lang",Locale.getDefault().getLanguage());
		        contact.put("locale",Locale.getDefault().getCountry());

		        String errMsgCategory = getString(R.string.contact_err_category);
		        String errMsgContents = getString(R.string.contact_err_contents);

		        // Only an empty string lets the send go ahead. Any other result is shown as the
		        // error message, built from the two texts passed in.
		        String contactRet = model.checkInputContact(contact,errMsgCategory,errMsgContents);

		        if(!"".equals(contactRet)) {
		        	Dialog dialog = new Dialog(getActivity());
		        	dialog.showOk(getString(R.string.dialog_title_error),contactRet,getString(R.string.dialog_ok));
		        }
		        else {
		        	Dialog sendDialog = new Dialog(getActivity());
		        	sendDialog.showOkCancel(getString(R.string.dialog_title_send),getString(R.string.contact_send_confirm_msg),getString(R.string.dialog_ok),getString(R.string.dialog_cancel),
		        			new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The confirm dialog is dismissed and the keyboard hidden
									// before the request is sent.
									dialog.dismiss();

									closeKeyboard();

									// The request is only prepared here with its result handlers.
									// model.sendMail sends it with the contact map.
									HttpRequest request = new HttpRequest("https://www.app.example/contact/", new HttpRequest.HttpHandler() {
										@Override
										public void onSuccess(HttpRequest.Response response) {
											Dialog dialog = new Dialog(getActivity());
											dialog.showOk(getString(R.string.dialog_title_successful),getString(R.string.contact_send_end_msg),getString(R.string.dialog_ok),
													 new DialogInterface.OnClickListener() {
								        			@Override
								        			public void onClick(DialogInterface dialog, int which) {
								        				// Pressing OK finishes the host activity, which
								        				// leaves the contact screen.
								        				getActivity().finish();
								        			}
								        		}
								               );
										}

										@Override
										public void onFailed(HttpRequest.Response response) {
											Dialog dialog = new Dialog(getActivity());
								        	dialog.showOk(getString(R.string.dialog_title_error),getString(R.string.err_msg_error),getString(R.string.dialog_ok));
										}
									});

									model.sendMail(contact, request);
								}
		        			});
		        }
			}
        });

        TextView textContactNote = (TextView) viewContact.findViewById(R.id.textContactNote);

        // Decides which link target the note phrase gets.
        boolean isExists = CommonUtil.isInstalledApplication(getActivity().getPackageManager(), "com.facebook.katana");

        // Matches the literal phrase within the note text.
        Pattern pattern = Pattern.compile("Facebook Page");

        if(isExists) {

        	Linkify.TransformFilter mTransform = new Linkify.TransformFilter() {
	            @Override
	            public String transformUrl(Matcher match, String url) {
	                // Returns the same target whatever was matched. Because it already begins with
	                // the scheme passed to addLinks, Linkify uses it unchanged as the link.
	                return "fb://page/000000000000000";
	            }
	        };

	        Linkify.addLinks(textContactNote, pattern, "fb://page/000000000000000", null, mTransform);
        }
        else {
        	Linkify.TransformFilter mTransform = new Linkify.TransformFilter() {
        		@Override
	            public String transformUrl(Matcher match, String url) {
	                return "https://www.facebook.com/ExamplePage";
	            }
        	};

        	Linkify.addLinks(textContactNote, pattern, "https://www.facebook.com/ExamplePage", null, mTransform);
        }

        LinearLayout llFormArea = (LinearLayout) viewContact.findViewById(R.id.llFormArea);
        // Tapping the form background dismisses the keyboard.
        llFormArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeKeyboard();
			}
		});

        return viewContact;
    }

    /**
     * Uses the description field's window token to hide the keyboard, then clears its focus so the
     * cursor leaves the field.
     */
    private void closeKeyboard() {
    	EditText textDescription = (EditText) viewContact.findViewById(R.id.textDescription);
    	InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(textDescription.getWindowToken(), 0);
		textDescription.clearFocus();
    }
}
