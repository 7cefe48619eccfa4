/*
 * Loads the list on a worker thread once the screen is created, then fills mFolders on the UI
 * thread and tells FolderAdapter to redraw. Only entries whose bIcon is set are kept. Both the
 * adapter and the tap handler read mFolders by position. A tap passes the entry's URL and name to
 * MyCollectionActivity.
 */
package com.alleRix.motorace;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alleRix.util.AlbumCollection;
import com.alleRix.util.Protocals;

import java.util.ArrayList;
import java.util.List;

/**
 * The online library (MainActivity's second tab): lists the category folders at the wallpaper
 * root and opens MyCollectionActivity on the one tapped.
 */
public class ImageLibrary extends Activity {

	private ListView mListView;
	private View mProgressBar;
	private View mTxtProgress;
	/**
	 * Changed only in onPostExecute on the UI thread, so the adapter's count and the positions
	 * handed to the tap handler always refer to the same list.
	 */
	private final List<Protocals.Album> mFolders = new ArrayList<Protocals.Album>();
	private final FolderAdapter mAdapter = new FolderAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_library);

		mProgressBar = findViewById(R.id.img_progressbar);
		mTxtProgress = findViewById(R.id.txt_progress);
		mListView = (ListView) findViewById(android.R.id.list);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				Protocals.Album album = mFolders.get(position);
				Intent intent = new Intent(ImageLibrary.this, MyCollectionActivity.class);
				// The URL is the base URL, the album name and a trailing slash; for a name "cars"
				// this gives networkBaseUrl + "cars/".
				intent.putExtra("url", AlbumCollection.networkBaseUrl + album.name + "/");
				intent.putExtra("bookmark", album.name);
				startActivity(intent);
			}
		});

		// Runs once per onCreate; the progress views stay shown until onPostExecute hides them.
		new LoadTask().execute();
	}

	/**
	 * Reads the root index on a worker thread and keeps only the folders.
	 */
	private class LoadTask extends AsyncTask<Object, Object, List<Protocals.Album>> {

		@Override
		protected List<Protocals.Album> doInBackground(Object... params) {
			List<Protocals.Album> folders = new ArrayList<Protocals.Album>();
			List list = Protocals.getInstance().getCategories(AlbumCollection.networkBaseUrl, false);
			for (int i = 0; i < list.size(); i++) {
				Protocals.Album album = (Protocals.Album) list.get(i);
				if (album.bIcon) {
					folders.add(album);
				}
			}
			return folders;
		}

		@Override
		protected void onPostExecute(List<Protocals.Album> result) {
			// Clearing before adding makes a later load replace the list rather than append to it.
			mFolders.clear();
			mFolders.addAll(result);
			mAdapter.notifyDataSetChanged();
			mProgressBar.setVisibility(View.GONE);
			mTxtProgress.setVisibility(View.GONE);
		}
	}

	class FolderAdapter extends BaseAdapter {

		public int getCount() {
			return mFolders.size();
		}

		public Object getItem(int position) {
			return mFolders.get(position);
		}

		public long getItemId(int position) {
			// Ids are just positions, so they change if the list is reloaded.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A recycled row keeps its old image and text, so both are set below for every
				// row.
				convertView = LayoutInflater.from(ImageLibrary.this).inflate(R.layout.album_list, null);
			}
			ImageView imgAlbum = (ImageView) convertView.findViewById(R.id.album);
			TextView txtName = (TextView) convertView.findViewById(R.id.tv_txt_cat1);
			imgAlbum.setImageResource(R.drawable.web);
			txtName.setText(mFolders.get(position).name);
			return convertView;
		}
	}
}
