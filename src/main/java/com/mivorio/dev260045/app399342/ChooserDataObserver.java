/*
 * Relays data set notifications to the chooser view's b member, calling its matching notify method
 * for each change or invalidation of the observed data.
 */
package com.mivorio.dev260045.app399342;

import android.database.DataSetObserver;

/**
 * Forwards data set changes to the chooser view's adapter.
 */
final class ChooserDataObserver extends DataSetObserver {
	final ActivityChooserView chooserView;

	ChooserDataObserver(ActivityChooserView chooserView) {
		super();
		this.chooserView = chooserView;
	}

	@Override
	public final void onChanged() {
		super.onChanged();
		chooserView.b.notifyDataSetChanged();
	}

	@Override
	public final void onInvalidated() {
		super.onInvalidated();
		chooserView.b.notifyDataSetInvalidated();
	}
}
