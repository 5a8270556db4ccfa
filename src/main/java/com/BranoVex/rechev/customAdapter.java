/*
 * Renders each InformationField as a list row with four text views, for the left and right titles
 * and descriptions. A new row view is inflated from mResource on every getView call. A row whose
 * right title contains a specific Hebrew word shows a copy button. That button puts the last list
 * item's right description on the clipboard and shows a toast.
 */
package com.BranoVex.rechev;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class customAdapter extends ArrayAdapter<InformationField> {
    private Context mContext;
    int mResource;
    /**
     * This is the same list handed to the ArrayAdapter superclass, so getCount and getItem read
     * one backing list.
     */
    public ArrayList<InformationField> mList;
    public customAdapter(Context context, int resource, ArrayList<InformationField> objects) {
        super(context, resource, objects);
        mContext = context;
        mResource = resource;
        mList = objects;
    }


    @Override
    public int getCount() {
        // Reads mList directly, so an empty list yields zero rows.
        return mList.size();
    }

    /**
     * Here we set the components of every row of the listview.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        String titleRight = getItem(position).getTitleRight();
        String titleLeft = getItem(position).getTitleLeft();
        String descRight = getItem(position).getDescRight();
        String descLeft = getItem(position).getDescLeft();


        LayoutInflater inflater = LayoutInflater.from(mContext);
        // convertView is always replaced, so no row is recycled and the button's visibility cannot
        // carry over from an earlier row.
        convertView = inflater.inflate(mResource,parent,false);

        TextView tvTitleRight = convertView.findViewById(R.id.titleRight);
        TextView tvTitleLeft  = convertView.findViewById(R.id.titleLeft);
        TextView tvDescRight = convertView.findViewById(R.id.descRight);
        TextView tvDescLeft = convertView.findViewById(R.id.descLeft);
        Button mButton = convertView.findViewById(R.id.copy);

        tvTitleLeft.setText(titleLeft);
        tvTitleRight.setText(titleRight);
        tvDescLeft.setText(descLeft);
        tvDescRight.setText(descRight);

        // Throws if titleRight is null; otherwise a non-matching row keeps the visibility set in
        // the layout.
        if(titleRight.contains("שלדה")){
            mButton.setVisibility(View.VISIBLE);
        }

        mButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Do Copy
                String text = getItem(mList.size()-1).getDescRight();
                // The copied text comes from the item at mList.size()-1, not from this row's
                // position.
                android.content.ClipboardManager clipboard =(android.content.ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                android.content.ClipData clip = android.content.ClipData.newPlainText("label",text);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(mContext, "הועתק בהצלחה VIN",Toast.LENGTH_SHORT).show();

            }
        });


        return convertView;
    }
}
