package com.gardelix.app;

public final class R {
  private R() { }

  public static final class color {
    private color() { }
    public static int accent = 0x7f040000;
    public static int background = 0x7f040003;
  }

  public static final class drawable {
    private drawable() { }
    public static int ic_launcher_background = 0x7f06001c;
    public static int ic_launcher_foreground = 0x7f06001d;
    public static int ic_notification = 0x7f06001e;
  }

  public static final class font {
    private font() { }
    public static int inter = 0x7f070000;
  }

  public static final class mipmap {
    private mipmap() { }
    public static int ic_launcher = 0x7f0b0000;
  }

  public static final class string {
    private string() { }
    public static int app_name = 0x7f0d0001;
  }

  public static final class style {
    private style() { }
    public static int Theme_Gardelix = 0x7f0e000f;
  }

  public static final class xml {
    private xml() { }
    public static int network_security_config = 0x7f100000;
  }
}
