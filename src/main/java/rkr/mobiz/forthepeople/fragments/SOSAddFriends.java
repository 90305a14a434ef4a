/*
 * Edits the five emergency contacts that SOS texts, each a name and phone pair stored in the app's
 * shared preferences under NameN and PhonenumberN for N from 1 to 5. onCreateView binds the ten
 * fields, fills them from stored values through setView and wires the submit button. submit writes
 * the pairs back and returns to the previous screen. A pair is saved only when both of its fields
 * are non-empty; otherwise both keys are removed, so each slot saved here is either complete or
 * absent.
 */
package rkr.mobiz.forthepeople.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import rkr.mobiz.forthepeople.R;
import rkr.mobiz.forthepeople.activities.HomeActivity;

public class SOSAddFriends extends Fragment{

    public static SOSAddFriends newInstance() {
        return new SOSAddFriends();
    }

    /**
     * Set to the host activity in onCreateView and used by setView and submit to reach the
     * preferences.
     */
    Context context;

    @Override
    public void onResume() {
        super.onResume();
        ((HomeActivity) getActivity()).getSupportActionBar().setTitle(R.string.add_friends);
    }

    /**
     * The Nth name and Nth phone field belong to the same contact slot N.
     */
    EditText name1, name2, name3, name4, name5, phone1, phone2, phone3, phone4, phone5;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity();

        View sosFriendsView = inflater.inflate(R.layout.sosfriends,
                container, false);

        name1 = (EditText) sosFriendsView.findViewById(R.id.nam1);
        name2 = (EditText) sosFriendsView.findViewById(R.id.nam2);
        name3 = (EditText) sosFriendsView.findViewById(R.id.nam3);
        name4 = (EditText) sosFriendsView.findViewById(R.id.nam4);
        name5 = (EditText) sosFriendsView.findViewById(R.id.nam5);
        phone1 = (EditText) sosFriendsView.findViewById(R.id.pnh1);
        phone2 = (EditText) sosFriendsView.findViewById(R.id.pnh2);
        phone3 = (EditText) sosFriendsView.findViewById(R.id.pnh3);
        phone4 = (EditText) sosFriendsView.findViewById(R.id.pnh4);
        phone5 = (EditText) sosFriendsView.findViewById(R.id.pnh5);

        // Must run after all ten fields are bound, since setView writes into them.
        setView();

        Button submit = (Button) sosFriendsView.findViewById(R.id.sosSubmit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        return sosFriendsView;
    }

    private void setView() {
        // A missing key leaves its field untouched, so an empty slot shows blank inputs.
        if (context.getSharedPreferences(context.getPackageName() ,Context.MODE_PRIVATE)
                .contains("Phonenumber1")) {
            phone1.setText(context.getSharedPreferences(context.getPackageName() ,Context.MODE_PRIVATE)
                    .getString("Phonenumber1", ""));
        }
        if (context.getSharedPreferences(context.getPackageName() ,Context.MODE_PRIVATE)
                .contains("Phonenumber2")) {
            phone2.setText(context.getSharedPreferences(context.getPackageName() ,Context.MODE_PRIVATE)
                    .getString("Phonenumber2", ""));
        }
        if (context.getSharedPreferences(context.getPackageName() ,Context.MODE_PRIVATE)
                .contains("Phonenumber3")) {
            phone3.setText(context.getSharedPreferences(context.getPackageName() ,Context.MODE_PRIVATE)
                    .getString("Phonenumber3", ""));
        }
        if (context.getSharedPreferences(context.getPackageName() ,Context.MODE_PRIVATE)
                .contains("Phonenumber4")) {
            phone4.setText(context.getSharedPreferences(context.getPackageName() ,Context.MODE_PRIVATE)
                    .getString("Phonenumber4", ""));
        }
        if (context.getSharedPreferences(context.getPackageName() ,Context.MODE_PRIVATE)
                .contains("Phonenumber5")) {
            phone5.setText(context.getSharedPreferences(context.getPackageName() ,Context.MODE_PRIVATE)
                    .getString("Phonenumber5", ""));
        }

        // Names are loaded apart from numbers, though submit always stores or removes them
        // together.
        if (context.getSharedPreferences(context.getPackageName() ,Context.MODE_PRIVATE)
                .contains("Name1")) {
            name1.setText(context.getSharedPreferences(context.getPackageName() ,Context.MODE_PRIVATE)
                    .getString("Name1", ""));
        }
        if (context.getSharedPreferences(context.getPackageName() ,Context.MODE_PRIVATE)
                .contains("Name2")) {
            name2.setText(context.getSharedPreferences(context.getPackageName() ,Context.MODE_PRIVATE)
                    .getString("Name2", ""));
        }
        if (context.getSharedPreferences(context.getPackageName() ,Context.MODE_PRIVATE)
                .contains("Name3")) {
            name3.setText(context.getSharedPreferences(context.getPackageName() ,Context.MODE_PRIVATE)
                    .getString("Name3", ""));
        }
        if (context.getSharedPreferences(context.getPackageName() ,Context.MODE_PRIVATE)
                .contains("Name4")) {
            name4.setText(context.getSharedPreferences(context.getPackageName() ,Context.MODE_PRIVATE)
                    .getString("Name4", ""));
        }
        if (context.getSharedPreferences(context.getPackageName() ,Context.MODE_PRIVATE)
                .contains("Name5")) {
            name5.setText(context.getSharedPreferences(context.getPackageName() ,Context.MODE_PRIVATE)
                    .getString("Name5", ""));
        }
    }

    private void submit() {
        // All changes collect in one editor and are applied together at the end.
        SharedPreferences.Editor ed = context.getSharedPreferences(context.getPackageName() ,Context.MODE_PRIVATE).edit();

        // Either field empty clears the slot, e.g. a name with a blank phone removes both keys
        // rather than keeping an old number. Text is not trimmed, so a single space counts as
        // filled.
        if (!(name1.getText().toString().equals("") || phone1.getText().toString().equals(""))) {
            ed.putString("Phonenumber1", phone1.getText().toString());
            ed.putString("Name1", name1.getText().toString());
        } else {
            ed.remove("Phonenumber1");
            ed.remove("Name1");
        }

        if (!(name2.getText().toString().equals("") || phone2.getText().toString().equals(""))) {
            ed.putString("Phonenumber2", phone2.getText().toString());
            ed.putString("Name2", name2.getText().toString());
        } else {
            ed.remove("Name2");
            ed.remove("Phonenumber2");
        }

        if (!(name3.getText().toString().equals("") || phone3.getText().toString().equals(""))) {
            ed.putString("Phonenumber3", phone3.getText().toString());
            ed.putString("Name3", name3.getText().toString());
        } else {
            ed.remove("Phonenumber3");
            ed.remove("Name3");
        }

        if (!(name4.getText().toString().equals("") || phone4.getText().toString().equals(""))) {
            ed.putString("Phonenumber4", phone4.getText().toString());
            ed.putString("Name4", name4.getText().toString());
        } else {
            ed.remove("Phonenumber4");
            ed.remove("Name4");
        }

        if (!(name5.getText().toString().equals("") || phone5.getText().toString().equals(""))) {
            ed.putString("Phonenumber5", phone5.getText().toString());
            ed.putString("Name5", name5.getText().toString());
        } else {
            ed.remove("Phonenumber5");
            ed.remove("Name5");
        }

        // apply writes to disk in the background, but the in-memory preferences already hold the
        // new values, so SOS sees them at once.
        ed.apply();
        // Go back to Previous Fragment
        getActivity().onBackPressed();
    }
}
