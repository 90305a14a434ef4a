/*
 * Shows the rows of one search result as a list and opens a detail screen or a download when a row
 * is tapped. The caller passes a cursor and a table number. onCreateView builds a bare ListView,
 * attaches the tap handler and then calls setListView. setListView turns the cursor into model
 * objects through that table's model class and binds an adapter. The model list is kept in a field
 * so the tap handler can map a position back to its row. Table 1 holds telephone directory
 * entries, 2 rights entries, 3 services and 4 forms; any other number leaves the list without an
 * adapter.
 */
package rkr.mobiz.forthepeople.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

import rkr.mobiz.forthepeople.R;
import rkr.mobiz.forthepeople.activities.HomeActivity;
import rkr.mobiz.forthepeople.adapters.FormAdapter;
import rkr.mobiz.forthepeople.adapters.TelephoneDirectoryAdapter;
import rkr.mobiz.forthepeople.controllers.DownloadFileFromURL;
import rkr.mobiz.forthepeople.models.Form;
import rkr.mobiz.forthepeople.models.KnowYourRights_fetch;
import rkr.mobiz.forthepeople.models.ServSubCat;
import rkr.mobiz.forthepeople.models.ServiceList;
import rkr.mobiz.forthepeople.models.TelephoneDirectory;

public class SearchResults extends Fragment {
	public SearchResults() {
	}

	Context context;
	// 0, no table, when the system recreates the fragment through the empty constructor.
	Integer tableId = 0;
	Cursor cursor;
	List<TelephoneDirectory> telephoneDirectoryList;
	List<KnowYourRights_fetch> knowYourRightsFetchList;
	List<ServiceList> serviceListList;
	List<Form> formList;
	ListView listView;

	/**
	 * The cursor is only stored here; its rows are read later, in setListView.
	 */
	public SearchResults(Cursor cursor, Integer tableId) {
		try {
			this.tableId = tableId;
			this.cursor = cursor;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		((HomeActivity) getActivity()).getSupportActionBar().setTitle(
				R.string.search);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		listView = new ListView(getActivity());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each branch reads the list that setListView filled for the same tableId, so
				// position indexes straight into it; tapping a table 1 row does nothing.
				if (tableId == 2) {
					FragmentManager fragmentManager = getActivity()
							.getSupportFragmentManager();
					Bundle bundle = new Bundle();
					bundle.putInt("_id",
							knowYourRightsFetchList.get(position).get_id());
					KnowYourRightsDescription obj = KnowYourRightsDescription
							.newInstance();
					obj.setArguments(bundle);
					fragmentManager
							.beginTransaction()
							.replace(R.id.container, obj)
							.addToBackStack(null).commit();
				} else if (tableId == 3) {
					FragmentManager fragmentManager = getActivity()
							.getSupportFragmentManager();
					Bundle bundle = new Bundle();
					// The service row holds a sub-category key rather than an _id, so every
					// sub-category row is scanned for a matching SB_id. If several rows match, the
					// last one's _id is kept because putInt overwrites; if none match, no _id is
					// put.
					ServSubCat subCat = new ServSubCat(context);
					subCat.open();
					for (ServSubCat row : subCat.getAllRows()) {
						if (row.getSB_id().equals(serviceListList.get(position).getSubCat()))
							bundle.putInt("_id", row.get_id());
					}
					subCat.close();
					bundle.putInt("ser_id",
							serviceListList.get(position).get_id());
					OurServicesDescription obj = OurServicesDescription
							.newInstance();
					obj.setArguments(bundle);
					fragmentManager
							.beginTransaction()
							.replace(R.id.container, obj)
							.addToBackStack(null).commit();
				} else if (tableId == 4) {
					// The form's trimmed file path is appended to the portal base, and the file is
					// saved under this folder as the form title plus .pdf, so title Ration Card
					// becomes Ration Card.pdf.
					String directoryName = "/CITIZEN EMPOWERMENT/FORMS/";
					new DownloadFileFromURL(getActivity())
							.execute(
									"http://portal.example"
											+ formList.get(position)
													.getFrm_forms().trim(),
									directoryName,
									formList.get(position).getFrm_title()
											+ ".pdf");
				}
			}
		});
		// Runs once listView and context are both assigned above, and before any tap can reach the
		// listener.
		setListView();
		return listView;
	}

	private void setListView() {
		// Each case opens the model's database, converts the search cursor into a list, closes the
		// database and binds an adapter. For tables 2 and 3, ArrayAdapter takes each row's text
		// from the model's toString.
		switch (tableId) {
		case 1:
			TelephoneDirectory directoryDBobj = new TelephoneDirectory(context);
			directoryDBobj.open();
			telephoneDirectoryList = directoryDBobj.getAllRows(cursor);
			directoryDBobj.close();
			listView.setAdapter(new TelephoneDirectoryAdapter(context,
					telephoneDirectoryList));
			break;
		case 2:
			KnowYourRights_fetch rightsFetchDBobj = new KnowYourRights_fetch(
					context);
			rightsFetchDBobj.open();
			knowYourRightsFetchList = rightsFetchDBobj.getAllRows(cursor);
			rightsFetchDBobj.close();
			listView.setAdapter(new ArrayAdapter(context,
					android.R.layout.simple_list_item_1, knowYourRightsFetchList));
			break;
		case 3:
			ServiceList serviceListDBobj = new ServiceList(context);
			serviceListDBobj.open();
			serviceListList = serviceListDBobj.getAllRows(cursor);
			serviceListDBobj.close();
			listView.setAdapter(new ArrayAdapter(context,
					android.R.layout.simple_list_item_1, serviceListList));
			break;
		case 4:
			Form formDBobj = new Form(context);
			formDBobj.open();
			formList = formDBobj.getAllRows(cursor);
			formDBobj.close();
			listView.setAdapter(new FormAdapter(context, formList,
					getActivity().getSupportFragmentManager()));
			break;

		default:
			break;
		}

	}

}
