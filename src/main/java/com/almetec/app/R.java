package com.almetec.app;

public final class R {
  private R() {}

  public static final class id {
    private id() {}
    public static int pager = 2131231059;
    public static int tabs = 2131231170;
    public static int toolbar = 2131231207;
    public static int btnRotate = 2131230822;
    public static int swRotate = 2131231168;
    public static int swMargin = 2131231167;
    public static int tilUnit = 2131231201;
    public static int ddUnit = 2131230864;
    public static int ddPaper = 2131230863;
    public static int etGap = 2131230905;
    public static int etSheetW = 2131230909;
    public static int etSheetH = 2131230908;
    public static int etStickerW = 2131230911;
    public static int etStickerH = 2131230910;
    public static int etMargin = 2131230906;
    public static int etNeeded = 2131230907;
    public static int preview = 2131231076;
    public static int tvFit = 2131231224;
    public static int tvSheets = 2131231228;
    public static int tvDetail = 2131231220;
    public static int tvExplain = 2131231222;
    public static int tvFacts = 2131231223;
    public static int tvHeadline = 2131231225;
    public static int tvWarnings = 2131231230;
    public static int btnGallery = 2131230820;
    public static int btnFiles = 2131230819;
    public static int list = 2131230971;
    public static int progress = 2131231077;
    public static int tvEmpty = 2131231221;
    public static int btnReset = 2131230821;
    public static int rowCustomSheet = 2131231090;
    public static int paperFit = 2131231060;
    public static int btnClear = 2131230818;
    public static int thumb = 2131231200;
    public static int tvName = 2131231227;
    public static int tvInfo = 2131231226;
    public static int tvVerdict = 2131231229;
    public static int tvCount = 2131231219;
  }

  public static final class layout {
    private layout() {}
    public static int activity_main = 2131427356;
    public static int fragment_fit = 2131427374;
    public static int fragment_media = 2131427375;
    public static int item_media = 2131427376;
    public static int dialog_details = 2131427373;
  }

  public static final class color {
    private color() {}
    public static int brand = 2131034145;
    public static int brand_dark = 2131034146;
    public static int ic_launcher_background = 2131034211;
    public static int sheet_bg = 2131034852;
    public static int sheet_border = 2131034853;
    public static int sticker_fill = 2131034854;
    public static int sticker_fill_rotated = 2131034855;
    public static int verdict_good = 2131034865;
    public static int verdict_warn = 2131034866;
    public static int verdict_bad = 2131034864;
    public static int checker_light = 2131034162;
    public static int checker_dark = 2131034161;
    public static int margin_line = 2131034624;
  }

  public static final class string {
    private string() {}
    public static int tab_fit = 2131689661;
    public static int tab_media = 2131689662;
    public static int paper_size = 2131689638;
    public static int sheet = 2131689654;
    public static int width = 2131689664;
    public static int height = 2131689531;
    public static int gap = 2131689530;
    public static int sheet_w = 2131689656;
    public static int sheet_h = 2131689655;
    public static int needed = 2131689637;
    public static int margin = 2131689550;
    public static int pick_gallery = 2131689645;
    public static int pick_files = 2131689644;
    public static int reset = 2131689646;
    public static int rotate_sheet = 2131689648;
    public static int clear = 2131689519;
    public static int allow_rotate = 2131689499;
    public static int close = 2131689521;
    public static int result_hint = 2131689647;
    public static int media_empty = 2131689574;
    public static int details = 2131689524;
    public static int share_summary = 2131689653;
    public static int copy_summary = 2131689523;
    public static int copied = 2131689522;
    public static int margin_toggle = 2131689551;
    public static int sticker_size = 2131689660;
    public static int unit = 2131689663;
    public static int app_name = 2131689501;
  }

  public static final class style {
    private style() {}
    public static int Theme_AlmeTec = 2131755624;
  }

  public static final class drawable {
    private drawable() {}
    public static int ic_launcher_foreground = 2131165328;
  }

  public static final class mipmap {
    private mipmap() {}
    public static int ic_launcher = 2131558400;
    public static int ic_launcher_round = 2131558401;
  }
}
