/*
 * Base fragment that splits setup into three hooks run in lifecycle order: onCreate stores the
 * host activity as mContext and then calls initVariables, onCreateView delegates to setContentView
 * and keeps the returned view, and onActivityCreated calls initActions. Because of this order,
 * subclasses can use mContext and their variables while building views, and their views exist by
 * the time initActions runs.
 */
package com.torderio.chat.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {

	protected Context mContext;
	private View mParent;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initActions();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = getActivity();

		initVariables();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mParent = setContentView(inflater, container, savedInstanceState);
		return mParent;
	}

	protected abstract void initVariables();

	protected abstract void initActions();

	protected abstract View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
}
