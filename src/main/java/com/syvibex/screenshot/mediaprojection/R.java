package com.syvibex.screenshot.mediaprojection;

public final class R {
  private R(){}
}
