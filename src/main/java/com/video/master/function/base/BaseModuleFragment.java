/*
 * Fragment base that treats its attach context as the ModuleContract host, so subclasses reach the
 * host through getContract and getActivityHost.
 */
package com.video.master.function.base;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

public class BaseModuleFragment<T extends ModuleContract> extends Fragment {
	private T contract;

	public AppCompatActivity getActivityHost() {
		// Null before onAttach; a ClassCastException follows if getHost returns something other
		// than an AppCompatActivity.
		return contract == null ? null : (AppCompatActivity) contract.getHost();
	}

	public T getContract() {
		return contract;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			// The unchecked cast only checks the erased type ModuleContract. A context that
			// doesn't implement it is rejected with an IllegalArgumentException.
			contract = (T) context;
		} catch (ClassCastException e) {
			throw new IllegalArgumentException("Your activity should implement IModuleContract");
		}
	}
}
