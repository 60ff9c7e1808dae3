/*
 * Base fragment that keeps one content view across view re-creations and offers the same loading
 * dialog as the activity base. A subclass calls inflateLayout or bindContentView before
 * onCreateView runs. From then on, onCreateView detaches the cached view from its old parent and
 * returns it; without a bound view it falls back to the default Fragment behavior.
 */
package com.lanlelio.android.sixcity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import unnamed.RequestManager;

public class BaseFragment extends Fragment {
	protected View rootView;
	protected ViewGroup contentView;
	private ProgressDialog progressDialog = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (contentView == null) {
			return super.onCreateView(inflater, container, savedInstanceState);
		} else {
			// A view can have only one parent, so it is removed from the old container before
			// being returned again.
			ViewGroup parent = (ViewGroup) contentView.getParent();
			if (parent != null) {
				parent.removeView(contentView);
			}
			return contentView;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public View findChildView(int resId){
		// Requires that a content view was bound first; otherwise contentView is null.
		return contentView.findViewById(resId);
	}

	public void inflateLayout(int resource) {
		rootView = LayoutInflater.from(getActivity()).inflate(resource, null);
		bindContentView(rootView);
	}

	@SuppressLint("InflateParams")
	public void bindContentView(View contentView) {
		// Only the first bound view is kept; later calls are ignored, so the cached view is never
		// replaced.
		if (this.contentView == null) {
			this.contentView = (ViewGroup) contentView;
		}
	}
	
	public void showLoading(final boolean canCancel){
		// Shows the dialog with an empty message.
		showLoadingDialog("",canCancel);
	}
	
	protected void showLoadingDialog(final String message, final boolean onCancelDestroy) {
		// getActivity() must be non-null here, so this is only valid while the fragment is
		// attached.
		if(this.getActivity().isFinishing()) {
            return;
        }
        if (progressDialog == null) {
			progressDialog = new ProgressDialog(this.getActivity());
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        progressDialog.setMessage(message);
		if(onCancelDestroy){
			progressDialog.setCancelable(false);  
		}else{
			progressDialog.setCancelable(true);
		}
		  
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {  
		  @Override  
		  public boolean onKey(DialogInterface dialog, int keyCode,  
		      KeyEvent event) {  
		    if (keyCode == KeyEvent.KEYCODE_BACK) {    
					if(!onCancelDestroy){	
						// 请求用宿主Activity的DataManager发出，标签是Activity的类名
						RequestManager.cancelAll(getActivity().getClass().getSimpleName());
						dismissLoadingDialog();
					}
		    }  
		    return false;  
		  }  
		});  
        progressDialog.show();
    }
	
	public void dismissLoadingDialog() {
		try {
			// Dismisses only a showing dialog; otherwise the existing instance stays for reuse.
			if(progressDialog!=null&&progressDialog.isShowing()){
				progressDialog.dismiss();
				progressDialog = null;
			}
		}catch (Exception e){}
    }
}
