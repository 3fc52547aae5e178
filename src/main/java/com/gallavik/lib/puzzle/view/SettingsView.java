/*
 * Shows the settings screen: once its layout is inflated, it loads the stored values from
 * ProviderSettings, fills the list through SettingsAdapter and handles taps. Rows 1 and 4 toggle
 * their checkbox and save sound or download at once. Rows 0, 2 and 3 open single-choice dialogs
 * that save complexity, move type or orientation and rewrite the row description. The chosen
 * values are also kept in fields for getParams. The host activity must forward onUserLeaveHint and
 * onPause so the right current-activity code is saved.
 */
package com.gallavik.lib.puzzle.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gallavik.lib.puzzle.ProviderSettings;
import com.gallavik.lib.puzzle.R;

public class SettingsView extends LinearLayout {
    /**
     * Hold the values last read or saved; mSound, mDownload and mAutoComplexity use 1 for on and 0
     * for off.
     */
    int mComplexity,mSound,mMove,mRotation,mAutoComplexity,mDownload;
    ArrayAdapter <String> mAdapter=null;
    /*
    moveType:
        0-drag
        1-touch
    rotationType:
        0-auto
        1-portrait
        2-landscape
     */
    String []itemsComplexity, itemsMove, itemsOrientation, descriptions;
    ProviderSettings providerSettings;
    /**
     * Set by onUserLeaveHint so the following onPause keeps the code it stored; only initItem
     * clears it.
     */
    boolean mFlagOnUserLeaveHint;

    public SettingsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The children are inflated here, before onFinishInflate runs initItem, so findViewById
        // can find the settings list.
        inflateLayout(context);
    }
    private void inflateLayout(Context context){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_settings_menu, this);
    }
    private void initItem(){
        providerSettings=ProviderSettings.from(getContext());
        mFlagOnUserLeaveHint=false;
        itemsComplexity= new String[]{getResources().getString(R.string.auto), getResources().getString(R.string.easy), getResources().getString(R.string.normal), getResources().getString(R.string.hard), getResources().getString(R.string.very_hard), getResources().getString(R.string.expert)};
        itemsMove= new String[]{getResources().getString(R.string.Drag), getResources().getString(R.string.Touch)};
        itemsOrientation= new String[]{getResources().getString(R.string.auto), getResources().getString(R.string.portrait), getResources().getString(R.string.landscape)};
        ListView listView;
        String []itemsSettings;
        listView = findViewById(R.id.settings_list);
        mComplexity=providerSettings.getComplexity();
        mSound=providerSettings.getSound();
        mMove=providerSettings.getMove();
        mRotation=providerSettings.getRotation();
        // The boolean is stored as 1 or 0 so it fits the int array from getParams.
        mAutoComplexity=providerSettings.getAutoComplexity()?1:0;
        mDownload=providerSettings.getDownload();
        itemsSettings= new String[]{getResources().getString(R.string.settings_complexity), getResources().getString(R.string.settings_sound), getResources().getString(R.string.settings_move), getResources().getString(R.string.settings_rotation), getResources().getString(R.string.settings_download)};
        // mMove and mRotation index itemsMove and itemsOrientation directly, so stored values must
        // lie in 0..1 and 0..2.
        descriptions= new String[]{getResources().getString(R.string.settings_complexity)+": "+getComplexity(), getResources().getString(R.string.settings_sound)+"  "+(mSound==1 ? getResources().getString(R.string.on) : getResources().getString(R.string.off)), getResources().getString(R.string.moving)+": "+itemsMove[mMove], getResources().getString(R.string.Orientation)+": "+itemsOrientation[mRotation], getResources().getString(R.string.settings_download)+"  "+(mDownload==1 ? getResources().getString(R.string.on) : getResources().getString(R.string.off))};
        // The adapter receives the sound and download flags once, for the initial checkbox states.
        mAdapter= new SettingsAdapter(this.getContext(),itemsSettings,descriptions,mSound,mDownload);
        listView.setAdapter(mAdapter);
        mAdapter.setNotifyOnChange(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Both row layouts carry a description view, but only rows 1 and 4 are built with
                // a checkbox, hence the null checks.
                TextView description=view.findViewById(R.id.description);
                CheckBox checkBox;
                switch (position) {
                    case 0: selectComplexity(description);
                        break;
                    case 1: checkBox = view.findViewById(R.id.check);
                        if (checkBox!=null) {
                            // Toggles the visible checkbox first, then derives the new flag from
                            // it and saves that flag.
                            checkBox.setChecked(!checkBox.isChecked());
                            mSound=checkBox.isChecked()?1:0;
                            providerSettings.setSound(mSound);
                        }
                        if (description!=null) description.setText(getResources().getString(R.string.settings_sound)+"  "+(mSound==1?getResources().getString(R.string.on):getResources().getString(R.string.off)));
                        break;
                    case 2: selectMove(description);
                        break;
                    case 3: selectRotation(description);
                        break;
                    case 4: checkBox = view.findViewById(R.id.check);
                        if (checkBox!=null) {
                            checkBox.setChecked(!checkBox.isChecked());
                            mDownload=checkBox.isChecked()?1:0;
                            providerSettings.setDownload(mDownload);
                        }
                        if (description!=null) description.setText(getResources().getString(R.string.settings_download)+"  "+(mDownload==1?getResources().getString(R.string.on):getResources().getString(R.string.off)));
                        break;
                }
            }
        });
        mAdapter.notifyDataSetChanged();
    }
    private void selectComplexity(final TextView description){
        AlertDialog.Builder builder=new AlertDialog.Builder(this.getContext());
        builder.setTitle(getResources().getString(R.string.select)+" "+getResources().getString(R.string.settings_complexity).toLowerCase());
        // Preselects the current choice: auto gives 0, stored complexity 8 gives 5, and any other
        // value gives complexity minus 2, so 4 selects item 2.
        builder.setSingleChoiceItems(itemsComplexity,(mAutoComplexity==1)?0:(mComplexity==8)?5:mComplexity-2,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Choosing item 0 turns auto on and stores complexity 2; item 5 stores 8; items 1
                // to 4 store 3 to 6.
                mAutoComplexity=(which==0)?1:0;
                mComplexity=(which==5)?8:which+2;
                providerSettings.setComplexity(mComplexity);
                providerSettings.setAutoComplexity((mAutoComplexity==1));
                // cancel closes the dialog right after the choice is saved.
                dialog.cancel();
                if (description!=null) description.setText(getResources().getString(R.string.settings_complexity)+": "+getComplexity());
            }
        });
        AlertDialog dialog=builder.create();
        dialog.show();
    }
    private void selectMove(final TextView description) {
        AlertDialog.Builder builder=new AlertDialog.Builder(this.getContext());
        builder.setTitle(getResources().getString(R.string.select_move));
        builder.setSingleChoiceItems(itemsMove,mMove, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                mMove=item;
                providerSettings.setMove(mMove);
                dialog.cancel();
                String result=itemsMove[mMove];
                if (description!=null && result!=null) description.setText(getResources().getString(R.string.moving)+": "+result);
            }
        });
        AlertDialog alert=builder.create();
        alert.show();
    }
    private void selectRotation(final TextView description){
        AlertDialog.Builder builder=new AlertDialog.Builder(this.getContext());
        builder.setTitle(getResources().getString(R.string.select)+" "+getResources().getString(R.string.Orientation).toLowerCase());
        builder.setSingleChoiceItems(itemsOrientation,mRotation, new DialogInterface.OnClickListener() {//Dialog with radiobox, onClickListener-when you click on the item
            @Override
            public void onClick(DialogInterface dialog, int item) {
                mRotation=item;
                providerSettings.setRotation(mRotation);
                dialog.cancel();
                String result=itemsOrientation[mRotation];
                if (description!=null) description.setText(getResources().getString(R.string.Orientation)+": "+result);
            }
        });
        AlertDialog alert=builder.create();
        alert.show();
    }
    public String getComplexity(){
        // Reverses the mapping in selectComplexity: auto shows entry 0, complexity 8 shows entry 5
        // (8-3), and 3 to 6 show entries 1 to 4.
        return (mAutoComplexity==1)?itemsComplexity[0]:(mComplexity==8)?itemsComplexity[mComplexity-3]:itemsComplexity[mComplexity-2];
    }

    public int[]getParams(){
        // The order is complexity, sound, move, rotation, auto complexity, download.
        return new int[]{mComplexity,mSound,mMove,mRotation,mAutoComplexity,mDownload};
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // initItem runs here because the child list view exists only once inflation has finished.
        initItem();
    }

    /**
     * Call this method from parentActivity's onPause before calling super.onPause();
     */
    public void onPause(){
        if (!mFlagOnUserLeaveHint){
            // Stores 2 only when no user-leave hint came first.
            providerSettings.setCurrentActivity(2);
        }
    }
    /**
     * Call this method from parentActivity's onUserLeaveHint before calling super.onUserLeaveHint();
     */
    public void onUserLeaveHint(){
        providerSettings.setCurrentActivity(1);
        // The flag stays set for the life of this view, so later onPause calls also skip storing
        // 2.
        mFlagOnUserLeaveHint=true;
    }
}
