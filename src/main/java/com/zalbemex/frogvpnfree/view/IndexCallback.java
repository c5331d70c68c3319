/*
 * Callback that receives a single integer value whenever it changes.
 */
package com.zalbemex.frogvpnfree.view;

public interface IndexCallback
{
  void onValueChanged(final int value);
}
