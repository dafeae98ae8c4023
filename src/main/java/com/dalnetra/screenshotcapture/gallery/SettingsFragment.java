/*
 * Shows the settings screen backed by the private SharedPreferences file "setting". Four check
 * boxes (vibrate, sound, service, message) start from their stored booleans, false by default, and
 * write the new value back on each change. A theme dialog stores the chosen color resource id
 * under "Color" and recolors the action bar, status bar, several labels and the start/stop button
 * of MainFragment. A save-format dialog switches a label between "png" and "jpg" without writing
 * it to the preferences. An ad block is shown only when a network is available.
 */
package com.dalnetra.screenshotcapture.gallery;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.dalnetra.screenshotcapture.MyService;
import com.dalnetra.screenshotcapture.R;

public class SettingsFragment extends Fragment {
    /**
     * Static fields overwritten on each inflation, so they always point at the views of the latest
     * settings screen.
     */
    public static TextView appTitleText, captureText, stopText, saveOptionText, saveText;
    private LinearLayout themeLayout, saveLayout;
    private CheckBox vibrateCheck, soundCheck, serviceCheck, messageCheck;
    public static RadioButton jpgRadio, pngRadio;
    private MediaPlayer soundPlayer;
    /**
     * One editor field reused by every listener; each change takes a fresh editor and commits it
     * synchronously.
     */
    SharedPreferences.Editor editor;
    SharedPreferences prefs;
    private Vibrator vibrator;
    private ImageView greenThemeImage, redThemeImage, purpleThemeImage, blackThemeImage;

    @Override
    public View onCreateView(LayoutInflater inflater,
                  ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.setting_fregment, container,
                false);

        themeLayout = (LinearLayout) v.findViewById(R.id.llTheme);
        themeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showThemeDialog();
            }
        });
        appTitleText = (TextView) v.findViewById(R.id.txt_app);
        captureText = (TextView) v.findViewById(R.id.txt_cap);
        saveText = (TextView) v.findViewById(R.id.txt_save);
        stopText = (TextView) v.findViewById(R.id.txt_stop);
        saveLayout = (LinearLayout) v.findViewById(R.id.llsave);
        saveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSaveDialog();
            }
        });
        saveOptionText = (TextView) v.findViewById(R.id.save_option);

        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        vibrateCheck = (CheckBox) v.findViewById(R.id.vibrate_check);
        // Taken from the application context, so every screen that opens "setting" sees the same
        // stored values.
        prefs = getActivity().getApplicationContext().getSharedPreferences("setting", Context.MODE_PRIVATE);

        // The box is set before its listener is attached, so loading the stored value does not
        // trigger a write back.
        if (prefs.getBoolean("vibrate", false)) {
            vibrateCheck.setChecked(true);
        } else {
            vibrateCheck.setChecked(false);
        }

        vibrateCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    editor = prefs.edit();
                    editor.putBoolean("vibrate", true);
                    editor.commit();
                } else {
                    editor = prefs.edit();
                    editor.putBoolean("vibrate", false);
                    editor.commit();

                }
            }
        });


        // A player is created per inflation and released in onDestroyView; this fragment never
        // starts it.
        soundPlayer = MediaPlayer.create(getActivity(), R.raw.sound);
        soundCheck = (CheckBox) v.findViewById(R.id.sound_check);
        if (prefs.getBoolean("sound", false)) {
            soundCheck.setChecked(true);
        } else {
            soundCheck.setChecked(false);
        }

        soundCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    editor = prefs.edit();
                    editor.putBoolean("sound", true);
                    editor.commit();

                } else {
                    editor = prefs.edit();
                    editor.putBoolean("sound", false);
                    editor.commit();

                }
            }
        });
        serviceCheck = (CheckBox) v.findViewById(R.id.service_check);
        if (prefs.getBoolean("service", false)) {
            serviceCheck.setChecked(true);
        } else {
            serviceCheck.setChecked(false);
        }

        serviceCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    editor = prefs.edit();
                    editor.putBoolean("service", true);
                    editor.commit();
                    // The running flag of MyService is only logged; changing this preference does
                    // not start or stop the service here.
                    if (MyService.running) {
                        Log.d("serviceon", " ");
                    } else {
                        Log.d("serviceoff", " ");
                    }


                } else {
                    editor = prefs.edit();
                    editor.putBoolean("service", false);
                    editor.commit();
                    if (MyService.running) {
                        Log.d("serviceon", " ");
                    } else {
                        Log.d("serviceoff", " ");
                    }
                }
            }
        });
        messageCheck = (CheckBox) v.findViewById(R.id.msg_check);
        if (prefs.getBoolean("message", false)) {
            messageCheck.setChecked(true);
        } else {
            messageCheck.setChecked(false);
        }
        messageCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    editor = prefs.edit();
                    editor.putBoolean("message", true);
                    editor.commit();
                } else {
                    editor = prefs.edit();
                    editor.putBoolean("message", false);
                    editor.commit();

                }
            }
        });

        LinearLayout llAdView = (LinearLayout) v.findViewById(R.id.llAdView);
        // Same connectivity test as the main screen, but offline the ad container is simply hidden
        // with no fallback.
        if (isNetworkAvailable()) {
            llAdView.setVisibility(View.VISIBLE);
            Log.v("hghjjh", "fdfdgdf");
            NativeExpressAdView adView = (NativeExpressAdView) v.findViewById(R.id.adView1);
            AdRequest adRequest = new AdRequest.Builder().build();

            adView.loadAd(adRequest);
        } else {
            llAdView.setVisibility(View.GONE);

        }
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each inflation creates its own player, so this view's player is released with it.
        if (soundPlayer != null) {
            soundPlayer.release();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle("Setting");
    }

    /**
     * Each of the four swatches stores its color resource id, applies it right away and closes the
     * dialog. The window background is made transparent and, after show(), its size is set to fill
     * the screen.
     */
    private void showThemeDialog() {

        final Dialog dialog = new Dialog(getActivity());

        Window window = dialog.getWindow();

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.theme_layout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        greenThemeImage = (ImageView) dialog.findViewById(R.id.colorgreen);
        greenThemeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editor = prefs.edit();
                // The stored value is a resource id, not a resolved color, so any reader must pass
                // it through getColor before use.
                editor.putInt("Color", R.color.green);
                editor.commit();
                applyThemeColor(R.color.green);
                dialog.dismiss();
            }
        });

        redThemeImage = (ImageView) dialog.findViewById(R.id.colorred);
        redThemeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editor = prefs.edit();
                editor.putInt("Color", R.color.red);
                editor.commit();
                applyThemeColor(R.color.red);
                dialog.dismiss();
            }
        });

        purpleThemeImage = (ImageView) dialog.findViewById(R.id.colorpurple);
        purpleThemeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editor = prefs.edit();
                editor.putInt("Color", R.color.purple);
                editor.commit();
                applyThemeColor(R.color.purple);
                dialog.dismiss();
            }
        });
        blackThemeImage = (ImageView) dialog.findViewById(R.id.colorblack);
        blackThemeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editor = prefs.edit();
                editor.putInt("Color", R.color.black);
                editor.commit();
                applyThemeColor(R.color.black);
                dialog.dismiss();
            }
        });

        dialog.show();
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);


    }

    /**
     * Resolves the resource id to a color and applies it to the action bar, the status bar, four
     * static labels and the start/stop button through MainFragment's static field. The activity
     * must be an AppCompatActivity with a support action bar.
     */
    private void applyThemeColor(int id) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(
                new ColorDrawable(ContextCompat.getColor(getActivity(), id)));

        Window window = getActivity().getWindow();
        window.setStatusBarColor(ContextCompat.getColor(getActivity(), id));

        MainFragment.startStopButton.setBackgroundColor(getResources().getColor(id));
        appTitleText.setTextColor(getResources().getColor(id));
        captureText.setTextColor(getResources().getColor(id));
        saveText.setTextColor(getResources().getColor(id));
        stopText.setTextColor(getResources().getColor(id));

    }

    /**
     * Only the label text changes; no preference is written. Before showing, the radio matching
     * the current label is checked, and a label that is neither "png" nor "jpg" leaves both
     * unchecked. Example: label "png" opens with png checked; tapping jpg sets the label to "jpg"
     * and closes the dialog.
     */
    private void showSaveDialog() {

        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.save_dailog);

        pngRadio = (RadioButton) dialog.findViewById(R.id.save_png);
        pngRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (pngRadio.isChecked()) {

                    saveOptionText.setText("png");
                    dialog.dismiss();
                } else {
                    saveOptionText.setText("jpg");
                    dialog.dismiss();
                }
            }
        });
        jpgRadio = (RadioButton) dialog.findViewById(R.id.save_jpg);
        jpgRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (jpgRadio.isChecked()) {

                    saveOptionText.setText("jpg");
                    dialog.dismiss();
                } else {
                    saveOptionText.setText("png");
                    dialog.dismiss();
                }
            }
        });
        // setChecked does not fire the click listeners set above, so pre-selecting a radio here
        // neither changes the label nor dismisses the dialog.
        if (saveOptionText.getText().toString().equals("png")) {

            pngRadio.setChecked(true);
        } else if (saveOptionText.getText().toString().equals("jpg")) {
            jpgRadio.setChecked(true);
        }
        dialog.show();

    }

    /**
     * True only when an active network exists and is connected or connecting; requires the
     * fragment to be attached to an activity.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
        return isConnected;
    }
}
