/*
 * Registers a skilled worker with a web service and then confirms the mobile number with a code.
 * Submitting validates the fields and sends them as JSON in register. On success it stores the
 * returned worker id, the code and the form values in the app's shared preferences, sets
 * is_skilled_worker_verified to false and opens verificationDialog. While that flag is false,
 * reopening the screen refills the form and reopens the dialog, and submit goes to the dialog
 * instead of registering again. A correct code leads to uploadVerificationStatus, whose Success
 * reply sets the flag back to true and leaves the screen.
 */
package rkr.mobiz.forthepeople.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rkr.mobiz.forthepeople.R;
import rkr.mobiz.forthepeople.activities.HomeActivity;
import rkr.mobiz.forthepeople.models.Category;
import rkr.mobiz.forthepeople.models.StaticDataClass;

public class SkilledWorkerRegistration extends Fragment {

	Context context;
	EditText name, mobile, landPhone, email, address;
	Spinner category;
	Button submit;
	/**
	 * Index 0 holds a placeholder, so each index equals the spinner position and real categories
	 * start at 1.
	 */
	List<Category> categoryList;

	public static SkilledWorkerRegistration newInstance() {
		return new SkilledWorkerRegistration();
	}

	@Override
	public void onResume() {
		super.onResume();
		((HomeActivity) getActivity()).getSupportActionBar()
				.setTitle(R.string.registration);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		View view = inflater.inflate(R.layout.skilled_workers_registration,
				container, false);
		name = (EditText) view.findViewById(R.id.SWR_Name);
		mobile = (EditText) view.findViewById(R.id.SWR_Mobile);
		landPhone = (EditText) view.findViewById(R.id.SWR_LandPhone);
		email = (EditText) view.findViewById(R.id.SWR_Email);
		address = (EditText) view.findViewById(R.id.SWR_Address);
		category = (Spinner) view.findViewById(R.id.SWR_Category);
		submit = (Button) view.findViewById(R.id.SWR_SubmitBtn);

		setCategory();
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag defaults to true when absent, so a first-time user goes straight to
				// setSubmit; it is false only while a registration waits for its code.
				if (context
						.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
						.getBoolean("is_skilled_worker_verified", true) == false)
					verificationDialog(
							context.getSharedPreferences(
									context.getPackageName(), Context.MODE_PRIVATE).getString(
									"skilled_worker_SL_id", ""),
							context.getSharedPreferences(
									context.getPackageName(), Context.MODE_PRIVATE).getString(
									"skilled_worker_SL_ver_code", ""));
				else
					setSubmit();
			}
		});
		mobile.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// count is the number of characters just inserted, so it is 0 only for an edit
				// that purely deletes text. Such an edit drops any pending verification, and the
				// next submit registers afresh.
				if (count == 0)
					context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
							.edit()
							.putBoolean("is_skilled_worker_verified", true)
							.apply();
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Restores a pending registration: the saved form values go back into the fields, and the
		// code dialog opens again with the saved id and code.
		if (context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
				.getBoolean("is_skilled_worker_verified", true) == false) {
			name.setText(context.getSharedPreferences(context.getPackageName(),
					Context.MODE_PRIVATE).getString("SL_name", ""));
			mobile.setText(context.getSharedPreferences(
					context.getPackageName(), Context.MODE_PRIVATE).getString(
					"mobile_for_skilled_worker_verification", ""));
			landPhone.setText(context.getSharedPreferences(
					context.getPackageName(), Context.MODE_PRIVATE).getString("SL_phnumber", ""));
			email.setText(context.getSharedPreferences(context.getPackageName(),
					Context.MODE_PRIVATE).getString("SL_email", ""));
			address.setText(context.getSharedPreferences(
					context.getPackageName(), Context.MODE_PRIVATE).getString("SL_address", ""));
			// SL_cat_id holds the spinner position saved at registration, not the category's
			// LC_id. The spinner must already be filled by setCategory, as it is above.
			category.setSelection(context.getSharedPreferences(
					context.getPackageName(), Context.MODE_PRIVATE).getInt("SL_cat_id", 0));
			verificationDialog(
					context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
							.getString("skilled_worker_SL_id", ""),
					context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
							.getString("skilled_worker_SL_ver_code", ""));
		}
		return view;
	}

	private void setSubmit() {
		// The checks run in order and only the first failure is shown; landline, email and address
		// may be left empty. Position 0 is the placeholder entry.
		if (name.getText().toString().equals(""))
			Toast.makeText(context, "Name is Mandatory", Toast.LENGTH_LONG)
					.show();
		else if (mobile.getText().toString().equals(""))
			Toast.makeText(context, "Mobile number is Mandatory",
					Toast.LENGTH_LONG).show();
		else if (category.getSelectedItemPosition() == 0)
			Toast.makeText(context, "Please Select the Category",
					Toast.LENGTH_LONG).show();
		else {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("SL_mobile", mobile.getText().toString());
				jsonObject.put("SL_phnumber", landPhone.getText().toString());
				jsonObject.put("SL_address", address.getText().toString());
				// The spinner position indexes categoryList directly, since both start with the
				// placeholder; the server receives the category's LC_id.
				jsonObject.put("cat_id", categoryList.get(category
						.getSelectedItemPosition()).getLC_id());
				// SL_id is sent as 0; the id used afterwards comes from the labour field of the
				// reply.
				jsonObject.put("SL_id", 0);
				jsonObject.put("SL_email", email.getText().toString());
				jsonObject.put("SL_name", name.getText().toString());
				register(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void setCategory() {
		// Builds a fresh list on each call, with the placeholder first so that position 0 means
		// nothing chosen; the database rows follow in the order getAllRows gives them.
		categoryList = new ArrayList<>();
		categoryList.add(new Category(0, "- Select Category -"));
		Category DBobj = new Category(context);
		DBobj.open();
		categoryList.addAll(DBobj.getAllRows());
		DBobj.close();
		category.setAdapter(new ArrayAdapter(context,
				android.R.layout.simple_spinner_item, categoryList));
	}

	public void register(JSONObject jsonObject) {
		// The whole JSON object is sent as the sl query parameter of a GET; Uri.encode escapes its
		// quotes, braces and spaces.
		String url = "http://portal.example/forthepeople_service/SkilledLabour?sl="
				+ Uri.encode(jsonObject.toString());
		Log.d("url", url);
		final ProgressDialog pDialog = new ProgressDialog(context);
		pDialog.setMessage("Loading...");
		// Volley runs the request off the main thread and calls the listeners back on it. So the
		// progress dialog is shown just after queueing, and each listener dismisses it first.
		RequestQueue queue = StaticDataClass.getRequestQueue(context);
		StringRequest strReq = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						pDialog.dismiss();
						try {
							JSONObject object = new JSONObject(response);
							// The labour field carries False or error, compared without case, and
							// otherwise the new worker id, which is later sent for verification.
							if (object.getString("labour").equalsIgnoreCase(
									"False")) {
								Toast.makeText(
										context,
										"Registration Failed, please try again",
										Toast.LENGTH_LONG).show();
							} else if (object.getString("labour")
									.equalsIgnoreCase("error")) {
								Toast.makeText(context, "Error",
										Toast.LENGTH_LONG).show();
							} else {
								// storing in shared preferences
								context.getSharedPreferences(
										context.getPackageName(), Context.MODE_PRIVATE)
										.edit()
										.putString("skilled_worker_SL_id",
												object.getString("labour"))
										.putString("skilled_worker_SL_ver_code",
												object.getString("SL_ver_code"))
										.putString(
												"SL_phnumber",
												landPhone.getText().toString())
										.putString("SL_address",
												address.getText().toString())
										.putInt("SL_cat_id",
												category.getSelectedItemPosition())
										.putString("SL_email",
												email.getText().toString())
										.putString("SL_name",
												name.getText().toString())
										.putBoolean(
												"is_skilled_worker_verified",
												false)
										.putString(
												"mobile_for_skilled_worker_verification",
												mobile.getText().toString())
										.apply();
								// code verification
								verificationDialog(object.getString("labour"),
										object.getString("SL_ver_code"));
							}
						} catch (JSONException e) {
							// Only the stack trace is logged; the progress dialog was already
							// dismissed at the start of the listener.
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.d("Response", "Error: " + error.getMessage());
						pDialog.dismiss();
						Toast.makeText(context,
								"Registration Failed, please try again",
								Toast.LENGTH_LONG).show();
					}
				});
		queue.add(strReq);
		pDialog.show();
	}

	/**
	 * Asks for the code sent by SMS and compares it on the device with the code from the
	 * registration reply. The dialog is not cancelable, so back or an outside tap cannot close it;
	 * one of its three buttons must be chosen.
	 */
	private void verificationDialog(String SL_id,
			String code) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context);
		final EditText verificationCode = new EditText(getActivity());
		verificationCode
				.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		verificationCode.setInputType(InputType.TYPE_CLASS_NUMBER);
		alertDialogBuilder.setView(verificationCode);
		alertDialogBuilder.setTitle("Enter your verification code");
		alertDialogBuilder
				.setCancelable(false)
				.setPositiveButton("Verify",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// A match only starts the upload; the flag stays false until the
								// server answers Success. On a mismatch the dialog still closes,
								// and pressing submit again reopens it.
								if (code.equalsIgnoreCase(verificationCode
										.getText().toString()))
									uploadVerificationStatus(SL_id, "1");
								else
									Toast.makeText(
											context,
											"Please enter the verification code received as SMS to the number "
													+ context
															.getSharedPreferences(
																	context.getPackageName(),
																	Context.MODE_PRIVATE)
															.getString(
																	"mobile_for_skilled_worker_verification",
																	""),
											Toast.LENGTH_LONG).show();
							}
						})
				.setNegativeButton("Verify Later",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Keeps the pending state, so the next submit or a later visit to
								// this screen brings the dialog back.
								dialog.cancel();
							}
						})
				.setNeutralButton("Cancel",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Abandons the pending registration: with the flag true, the next
								// submit registers afresh. Then the screen is left.
								context.getSharedPreferences(
										context.getPackageName(), Context.MODE_PRIVATE).edit()
										.putBoolean(
												"is_skilled_worker_verified",
												true).apply();
								callBack();
							}
						});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	public void uploadVerificationStatus(String SL_id,
			String status) {
		// The worker id and status travel as the lbid and status query parameters; only the status
		// "1" is passed in this code.
		String url = "http://portal.example/forthepeople_service/labour_verification?lbid="
				+ SL_id + "&&status=" + status;
		Log.d("url", url);
		final ProgressDialog pDialog = new ProgressDialog(context);
		pDialog.setMessage("Loading...");
		RequestQueue queue = StaticDataClass.getRequestQueue(context);
		StringRequest strReq = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("Response", response);
						pDialog.dismiss();
						try {
							// Only a body equal to Success, ignoring case, clears the flag and
							// leaves. Any other body just closes the progress dialog and leaves
							// the registration pending.
							if (response.equalsIgnoreCase("Success")) {
								context.getSharedPreferences(
										context.getPackageName(), Context.MODE_PRIVATE).edit()
										.putBoolean(
												"is_skilled_worker_verified",
												true).apply();
								Toast.makeText(context,
										"Registration Success",
										Toast.LENGTH_LONG).show();
								callBack();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.d("Response", "Error: " + error.getMessage());
						pDialog.dismiss();
						Toast.makeText(context,
								"Registration Failed, please try again",
								Toast.LENGTH_LONG).show();
					}
				});
		queue.add(strReq);
		pDialog.show();
	}

	/**
	 * Network replies can arrive after the fragment is detached, when getActivity returns null,
	 * and then nothing happens. Otherwise it pops back as a back press would.
	 */
	private void callBack() {
		if (getActivity() != null)
			getActivity().onBackPressed();
	}

}
