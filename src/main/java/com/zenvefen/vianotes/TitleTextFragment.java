/*
 * Shows one title string in the view inflated from fragment_title_text. newInstance stores the
 * text in the arguments bundle under "title", and onViewCreated reads it back, upper-cases it and
 * sets a fixed colour.
 */
package com.zenvefen.vianotes;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Locale;

public class TitleTextFragment extends Fragment
{
    public static TitleTextFragment newInstance(String text)
    {
        TitleTextFragment frag = new TitleTextFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", text);
        // The system restores arguments when it re-creates the fragment, so the title survives
        // configuration changes.
        frag.setArguments(bundle);
        return frag;
    }

    //Method used for freeing RAM on various Android OS levels (This is needed to optimize heap).
    public void freeMemory()
    {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_title_text, parent, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        TextView textView = view.findViewById(R.id.textView);
        freeMemory();
        try
        {
            // Locale.US makes the upper-casing independent of the device locale. A null title
            // makes toUpperCase throw, and the catch then sets the title as stored.
            textView.setText(getArguments().getString("title").toUpperCase(Locale.US));
        }
        catch(NullPointerException e)
        {
            textView.setText(getArguments().getString("title"));
        }
        textView.setTextColor(Color.parseColor("#d49600"));
    }
}
