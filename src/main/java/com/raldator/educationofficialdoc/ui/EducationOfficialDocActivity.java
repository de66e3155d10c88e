/*
 * Hosts the education document view as the whole screen, and passes it a permission requester that
 * the view can ask through. The system's answer to those requests comes back through this
 * activity's onRequestPermissionsResult, which hands it on to that same requester.
 */
package com.raldator.educationofficialdoc.ui;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.raldator.zh.bafenyilib.base.BFYBaseActivity;

import lib.doc.core.permission.PermissionRequester;

/**
 * 启动页: shows the education document view.
 */
public class EducationOfficialDocActivity extends BFYBaseActivity {
    /**
     * One requester for each activity. Its pending map ties the request codes sent out to their
     * callbacks, so the answer must reach this same instance.
     */
    public PermissionRequester permissionRequester = new PermissionRequester();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EducationOfficialDocView view = new EducationOfficialDocView(this, null);
        setContentView(view);
        view.setUp(this, "educationofficialdoc", permissionRequester);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the code and the results are handed on. The requester looks up the waiting callback
        // by code and runs it only when every result is granted.
        permissionRequester.onRequestPermissionsResult(requestCode, grantResults);
    }
}
