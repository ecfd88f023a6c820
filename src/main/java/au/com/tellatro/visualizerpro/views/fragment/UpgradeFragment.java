package au.com.tellatro.visualizerpro.views.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import au.com.tellatro.visualizerpro.R;
import au.com.tellatro.visualizerpro.utils.Constants;
import au.com.tellatro.visualizerpro.utils.SharedPrefUtils;
import au.com.tellatro.visualizerpro.utils.customUI.CustomButton;
import au.com.tellatro.visualizerpro.views.activity.UpgradePackageActivity;

/**
 * The drawer's Upgrade screen. It offers the packages above the user's level, each opening
 * UpgradePackageActivity with the package name in the "package" extra.
 */
public class UpgradeFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private CustomButton btnChangeMyLife, btnTotalSuccess;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_upgrade, container, false);
        btnChangeMyLife = rootView.findViewById(R.id.btn_upgrade_change_my_life);
        btnTotalSuccess = rootView.findViewById(R.id.btn_upgrade_total_success);
        btnChangeMyLife.setText(Constants.CHANGE_MY_LIFE);
        btnTotalSuccess.setText(Constants.TOTAL_SUCCESS);
        btnChangeMyLife.setOnClickListener(this);
        btnTotalSuccess.setOnClickListener(this);

        // A free user sees both packages, a Change My Life user only the higher one, and a Total
        // Success user (to whom the drawer does not offer this screen) none.
        String userType = SharedPrefUtils.getUserType(getContext());
        if (userType.equalsIgnoreCase("Change My Life")) {
            btnChangeMyLife.setVisibility(View.GONE);
        } else if (userType.equalsIgnoreCase("Total Success")) {
            btnChangeMyLife.setVisibility(View.GONE);
            btnTotalSuccess.setVisibility(View.GONE);
        }
        return rootView;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(getContext(), UpgradePackageActivity.class);
        switch (view.getId()) {
            case R.id.btn_upgrade_change_my_life:
                intent.putExtra("package", "Change My Life");
                startActivity(intent);
                break;
            case R.id.btn_upgrade_total_success:
                intent.putExtra("package", "Total Success");
                startActivity(intent);
                break;
        }
    }
}
