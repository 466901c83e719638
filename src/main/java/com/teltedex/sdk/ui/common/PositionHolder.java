/*
 * A mutable holder for an int position, readable through the public field or the getter.
 */
package com.teltedex.sdk.ui.common;

public class PositionHolder {
  public int position;

  public PositionHolder(int position) {
    this.position = position;
  }

  public int getPosition() {
    return this.position;
  }

}
