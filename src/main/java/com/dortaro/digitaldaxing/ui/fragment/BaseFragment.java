/*
 * Gives fragments a showToast helper that shows a long toast over the host activity.
 */
package com.dortaro.digitaldaxing.ui.fragment;

import android.app.Fragment;
import android.widget.Toast;

public class BaseFragment extends Fragment {
    protected void showToast(String msg){
        Toast.makeText(getActivity(),msg,Toast.LENGTH_LONG).show();
    }
}
