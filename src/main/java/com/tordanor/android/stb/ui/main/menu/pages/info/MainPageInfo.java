/*
 * Shows device, network and account details from the stored user account, along with a checkbox
 * that stores a player option. initComponent binds the text fields and sets the checkbox from the
 * stored option before it attaches the change listener. Each call to refreshData reads the account
 * again and fills every field. If no account is stored, the fields keep whatever they showed
 * before.
 */
package com.tordanor.android.stb.ui.main.menu.pages.info;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.UserAccount;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.main.menu.pages.MainPagesLayout;
import com.tordanor.android.stb.ui.main.menu.wrapper.MainMenuItem;

public class MainPageInfo extends FrameLayout implements MainPagesLayout.MainPageInterface {
    private TextView devDeviceID;
    private TextView devDeviceModel;
    private TextView devDeviceSoftwareVersion;
    private TextView devTordanorNoraVersion;
    private TextView devLocalIP;
    private TextView devExternalIP;
    private TextView devISP;
    private TextView devNetwork;
    private TextView devTimeZone;
    private TextView devAppVersion;

    private TextView accAccountID;
    private TextView accUserID;
    private TextView accPackage;
    private TextView accDevices;

    private CheckBox playerCheckBox;

    public MainPageInfo(@NonNull Context context) {
        super(context);
        initComponent(context);
    }

    public MainPageInfo(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initComponent(context);
    }

    public MainPageInfo(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MainPageInfo(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initComponent(context);
    }

    /**
     * Called from every constructor; the order matters because setChecked runs before the listener
     * is attached, so the initial value is not written back through savePlayerOpt.
     */
    public void initComponent(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.stb_main_page_info, this);
        devDeviceID = (TextView) findViewById(R.id.main_page_info_device_id);
        devDeviceModel = (TextView) findViewById(R.id.main_page_info_device_model);
        devDeviceSoftwareVersion = (TextView) findViewById(R.id.main_page_info_device_software_version);
        devTordanorNoraVersion = (TextView) findViewById(R.id.main_page_info_device_tordanor_nora_version);
        devLocalIP = (TextView) findViewById(R.id.main_page_info_device_local_ip);
        devExternalIP = (TextView) findViewById(R.id.main_page_info_device_external_ip);
        devISP = (TextView) findViewById(R.id.main_page_info_device_isp);
        devNetwork = (TextView) findViewById(R.id.main_page_info_device_network);
        devTimeZone = (TextView) findViewById(R.id.main_page_info_device_timezone);
        devAppVersion = (TextView) findViewById(R.id.main_page_info_device_app_version);

        accAccountID = (TextView) findViewById(R.id.main_page_info_account_id);
        accUserID = (TextView) findViewById(R.id.main_page_info_user_id);
        accPackage = (TextView) findViewById(R.id.main_page_info_package);
        accDevices = (TextView) findViewById(R.id.main_page_info_devices);
        playerCheckBox = (CheckBox) findViewById(R.id.main_page_settings_player_check_box);
        playerCheckBox.setChecked(UtilsCore.getPlayerOpt(getContext()));
        playerCheckBox.setOnCheckedChangeListener(onPlayerCheckedChangeListener);
    }

    /**
     * Every user toggle is saved at once; the log line only prints the new state for debugging.
     */
    CompoundButton.OnCheckedChangeListener onPlayerCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            Log.d("Check", " playerCheckBox "+ playerCheckBox.isChecked() + " isChecked " + isChecked);
            UtilsCore.savePlayerOpt(getContext(), isChecked);
        }
    };

    @Override
    public void refreshData() {
        // Read through the application context; a null account leaves every field and the checkbox
        // unchanged.
        UserAccount userAccount = UtilsCore.getUserAccout(getContext().getApplicationContext());
        if (userAccount != null) {
            devDeviceID.setText(userAccount.getDeviceIdentifier());
            devDeviceModel.setText(userAccount.getDeviceModel());
            // Shows the numeric API level, for example 21 on a Lollipop device, not a release
            // name.
            devDeviceSoftwareVersion.setText(String.valueOf(Build.VERSION.SDK_INT));
            devTordanorNoraVersion.setText(userAccount.getVersion());
            String ip = UtilsCore.getIPAddress(true);

            // Fall back to the IPv6 address, then to "localhost"
            if (ip.isEmpty()) {
                ip = UtilsCore.getIPAddress(false);
            }
            if (ip == null || ip.isEmpty()) {
                ip = "localhost";
            }
            devLocalIP.setText(ip);
            devExternalIP.setText(userAccount.getDeviceExternalIP());
            devISP.setText(userAccount.getDeviceISP());
            // The network row is filled from the account's package name, the same value that
            // accPackage shows below.
            devNetwork.setText(userAccount.getPackageName());
            devTimeZone.setText(userAccount.getTimezone());

            // Requires the view to be created with an Activity context whose Application is
            // AppTordanor. Any other context throws ClassCastException here.
            String appVersion = ((AppTordanor) ((Activity) getContext()).getApplication()).getApplicationVersion();
            devAppVersion.setText(appVersion);

            accAccountID.setText(userAccount.getAccountNumber());
            accUserID.setText(userAccount.getSubscriberName());
            accPackage.setText(userAccount.getPackageName());
            accDevices.setText(userAccount.getDevices());

            // CompoundButton only notifies its listener when the state actually changes, so this
            // resync writes through savePlayerOpt only if the stored value differs from what the
            // box shows, and then it saves that same stored value.
            playerCheckBox.setChecked(UtilsCore.getPlayerOpt(getContext()));
        }
    }

    @Override
    public void setVisibility(boolean isVisible) {
        // GONE rather than INVISIBLE, so a hidden page takes no layout space.
        this.setVisibility(isVisible ? VISIBLE : GONE);
    }

    @Override
    public MainMenuItem getMenuItem() {
        return MainMenuItem.INFO;
    }

}
