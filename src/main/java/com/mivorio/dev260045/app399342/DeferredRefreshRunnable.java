/*
 * Runs reset() and then refresh() on the owning RefreshListener's target, in that order.
 */
package com.mivorio.dev260045.app399342;

final class DeferredRefreshRunnable implements Runnable {
  final RefreshListener owner;

  DeferredRefreshRunnable(RefreshListener listener) {
    owner = listener;
  }

  @Override
  public final void run() {
    owner.target.reset();
    owner.target.refresh();
  }
}
