package android.support.compat;

/**
 * Resource identifiers grouped in nested classes. Every field is a compile-time constant, so
 * classes that read one hold the value itself, and a changed value only takes effect once those
 * classes are rebuilt.
 */
public final class R {
   /**
    * Several of these values reappear in the arrays of styleable. For example, fontProviderAuthority
    * 2130903163 is FontFamily[0] and alpha 2130903082 is ColorStateListItem[2], so change them
    * together.
    */
   public static final class attr {
      public static final int font = 2130903161;
      public static final int fontProviderAuthority = 2130903163;
      public static final int fontProviderCerts = 2130903164;
      public static final int fontProviderFetchStrategy = 2130903165;
      public static final int fontProviderFetchTimeout = 2130903166;
      public static final int fontProviderPackage = 2130903167;
      public static final int fontProviderQuery = 2130903168;
      public static final int fontStyle = 2130903169;
      public static final int fontVariationSettings = 2130903170;
      public static final int fontWeight = 2130903171;
      public static final int ttcIndex = 2130903308;
      public static final int alpha = 2130903082;
   }

   public static final class id {
      public static final int tag_transition_group = 2131230981;
      public static final int tag_unhandled_key_event_manager = 2131230982;
      public static final int tag_unhandled_key_listeners = 2131230983;
      public static final int action_container = 2131230734;
      public static final int action_divider = 2131230736;
      public static final int action_image = 2131230737;
      public static final int action_text = 2131230743;
      public static final int actions = 2131230744;
      public static final int async = 2131230752;
      public static final int blocking = 2131230755;
      public static final int chronometer = 2131230763;
      public static final int forever = 2131230782;
      public static final int icon = 2131230786;
      public static final int icon_group = 2131230787;
      public static final int info = 2131230791;
      public static final int italic = 2131230792;
      public static final int line1 = 2131230913;
      public static final int line3 = 2131230914;
      public static final int normal = 2131230934;
      public static final int notification_background = 2131230935;
      public static final int notification_main_column = 2131230936;
      public static final int notification_main_column_container = 2131230937;
      public static final int right_icon = 2131230943;
      public static final int right_side = 2131230944;
      public static final int text = 2131230984;
      public static final int text2 = 2131230985;
      public static final int time = 2131230988;
      public static final int title = 2131230989;
   }

   /**
    * Each array is followed by one index constant per entry, giving that attribute's position in
    * the array. Reordering, adding or removing an entry means renumbering the constants after it.
    * Every array's entries are in ascending numeric order.
    */
   public static final class styleable {
      /**
       * Index 2 holds the attr.alpha value 2130903082, and indices 0 and 1 hold the
       * android-prefixed attributes.
       */
      public static final int[] ColorStateListItem = new int[]{16843173, 16843551, 2130903082};
      public static final int ColorStateListItem_android_color = 0;
      public static final int ColorStateListItem_android_alpha = 1;
      public static final int ColorStateListItem_alpha = 2;
      public static final int[] FontFamily = new int[]{2130903163, 2130903164, 2130903165, 2130903166, 2130903167, 2130903168};
      public static final int FontFamily_fontProviderAuthority = 0;
      public static final int FontFamily_fontProviderCerts = 1;
      public static final int FontFamily_fontProviderFetchStrategy = 2;
      public static final int FontFamily_fontProviderFetchTimeout = 3;
      public static final int FontFamily_fontProviderPackage = 4;
      public static final int FontFamily_fontProviderQuery = 5;
      /**
       * The android-prefixed attributes sit at 0 to 4 and the attr values at 5 to 9. The two halves
       * do not list their names in the same order (android fontWeight is 1, app fontWeight is 8),
       * so look each one up by its own constant rather than assuming parallel positions.
       */
      public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130903161, 2130903169, 2130903170, 2130903171, 2130903308};
      public static final int FontFamilyFont_android_font = 0;
      public static final int FontFamilyFont_android_fontWeight = 1;
      public static final int FontFamilyFont_android_fontStyle = 2;
      public static final int FontFamilyFont_android_ttcIndex = 3;
      public static final int FontFamilyFont_android_fontVariationSettings = 4;
      public static final int FontFamilyFont_font = 5;
      public static final int FontFamilyFont_fontStyle = 6;
      public static final int FontFamilyFont_fontVariationSettings = 7;
      public static final int FontFamilyFont_fontWeight = 8;
      public static final int FontFamilyFont_ttcIndex = 9;
      /**
       * Twelve entries indexed 0 to 11, all android-prefixed, so none repeats an attr value.
       */
      public static final int[] GradientColor = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
      public static final int GradientColor_android_startColor = 0;
      public static final int GradientColor_android_endColor = 1;
      public static final int GradientColor_android_type = 2;
      public static final int GradientColor_android_centerX = 3;
      public static final int GradientColor_android_centerY = 4;
      public static final int GradientColor_android_gradientRadius = 5;
      public static final int GradientColor_android_tileMode = 6;
      public static final int GradientColor_android_centerColor = 7;
      public static final int GradientColor_android_startX = 8;
      public static final int GradientColor_android_startY = 9;
      public static final int GradientColor_android_endX = 10;
      public static final int GradientColor_android_endY = 11;
      public static final int[] GradientColorItem = new int[]{16843173, 16844052};
      public static final int GradientColorItem_android_color = 0;
      public static final int GradientColorItem_android_offset = 1;
   }
}
