/*
 * Converts between CSS hex colors, which put alpha last, and Android hex colors, which put alpha
 * first, and parses CSS colors with Color.parseColor.
 */
package com.selnefen.snackmerchant.util;

import android.graphics.Color;

import java.util.Arrays;
import java.util.stream.Collectors;

public class ColorUtil {
  public static String cssHex2AndroidHex(String cssHex) {
    // Any 7-character input, such as "#112233", is returned unchanged.
    if (cssHex.length() == 7) return cssHex;
    cssHex = cssHex.replace("#", "");
    String[] hexs = cssHex.split("");
    // Short forms double each digit, so "#abc" becomes "aabbcc". With 8 digits, "11223344" is
    // rebuilt as "#44112233".
    if (hexs.length == 3 || hexs.length == 4) {
      String join = Arrays.stream(hexs).map(h -> h + h).collect(Collectors.joining());
      hexs = join.split("");
    }
    StringBuilder sb = new StringBuilder();
    if (hexs.length == 6 || hexs.length == 8) {
      for (int i = 0; i < hexs.length; i++) {
        String hex = hexs[i];
        if (i == 6) {
          // 透明度移到最前面
          sb.insert(0, hex + hexs[i + 1]);
          break;
        }
        sb.append(hex);
      }
    } else {
      sb.append(cssHex);
    }
    sb.insert(0 , "#");
     return sb.toString();
  }

  public static int parseCssColor(String cssColor) {
    String androidColor = cssHex2AndroidHex(cssColor);
    return Color.parseColor(androidColor);
  }


  public static String androidHex2cssHex(String hex) {


    // Only the 9-character "#AARRGGBB" form moves alpha to the end.
    if (hex.length() == 9){
      String a = hex.substring(1, 3);
      hex =  "#" + hex.substring(3) + a ;
    }
    return hex;

  }
}
