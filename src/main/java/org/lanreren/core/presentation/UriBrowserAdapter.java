/*
 * Lists URIs in an adapter view, one row per URI showing only its last path segment. The list
 * starts empty, so the view shows no rows until setUris supplies some.
 */
package org.lanreren.core.presentation;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import org.talvizo.lfcatalogue.R;

public class UriBrowserAdapter extends BaseAdapter
{
    private List<Uri> uris = Collections.emptyList();

    public int getCount()
    {
        return uris.size();
    }

    public Uri getItem(int i)
    {
        return uris.get(i);
    }

    /**
     * The position doubles as the id, so ids are not stable across setUris calls.
     */
    public long getItemId(int i)
    {
        return i;
    }

    public View getView(int i, View view, ViewGroup viewGroup)
    {
        view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.browseritem, viewGroup, false);
        Uri uri = uris.get(i);
        TextView text = (TextView) view.findViewById(R.id.browserItemText);
        text.setText(uri.getLastPathSegment());
        return view;
    }

    public void setUris(List<Uri> uris)
    {
        // The given list is kept by reference, not copied.
        this.uris = uris;
        notifyDataSetInvalidated();
    }
    
}
