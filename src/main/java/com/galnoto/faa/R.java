package com.galnoto.faa;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int black = 0x7f050021;

    public static int colorOnPrimary = 0x7f050034;

    public static int colorOnSecondary = 0x7f050035;

    public static int colorPrimary = 0x7f050036;

    public static int colorPrimaryDark = 0x7f050037;

    public static int colorPrimaryVariant = 0x7f050038;

    public static int colorSecondary = 0x7f050039;

    public static int colorSecondaryVariant = 0x7f05003a;

    public static int twaBackground = 0x7f050311;

    public static int white = 0x7f050312;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_launcher_background = 0x7f070091;

    public static int ic_launcher_foreground = 0x7f070092;

    public static int ic_notification = 0x7f07009a;
  }

  public static final class id {
    private id() {}

    public static int videoPlayer = 0x7f0801c0;
  }

  public static final class layout {
    private layout() {}

    public static int activity_splash = 0x7f0b001c;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0d0000;
  }

  public static final class raw {
    private raw() {}

    public static int splash = 0x7f0f0000;
  }

  public static final class string {
    private string() {}

    public static int app_name = 0x7f10001d;

    public static int asset_statements = 0x7f10001f;

    public static int update_button = 0x7f1000b5;

    public static int update_message = 0x7f1000b7;

    public static int update_no_browser = 0x7f1000b8;

    public static int update_title = 0x7f1000b9;
  }

  public static final class style {
    private style() {}

    public static int Theme_FinancialAssistantAndroid = 0x7f110227;

    public static int Theme_Splash = 0x7f110275;

    public static int Theme_Twa = 0x7f110276;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 0x7f130000;

    public static int data_extraction_rules = 0x7f130001;
  }
}
