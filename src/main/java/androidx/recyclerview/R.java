package androidx.recyclerview;

public final class R
{

  private R(){}

  public static final class attr
  {

    public static final int fastScrollEnabled = 0x7F0401D2;
    public static final int fastScrollHorizontalThumbDrawable = 0x7F0401D3;
    public static final int fastScrollHorizontalTrackDrawable = 0x7F0401D4;
    public static final int fastScrollVerticalThumbDrawable = 0x7F0401D5;
    public static final int fastScrollVerticalTrackDrawable = 0x7F0401D6;
    public static final int layoutManager = 0x7F04026D;
    public static final int reverseLayout = 0x7F04039A;
    public static final int spanCount = 0x7F0403E1;
    public static final int stackFromEnd = 0x7F0403E8;
    public static final int recyclerViewStyle;

    private attr(){}

    static 
    {
      recyclerViewStyle = 0x7f040392;
    }
  }

  public static final class dimen
  {

    public static final int fastscroll_default_thickness = 0x7F0700B6;
    public static final int fastscroll_margin = 0x7F0700B7;
    public static final int fastscroll_minimum_range = 0x7F0700B8;
    public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7F0700C1;
    public static final int item_touch_helper_swipe_escape_max_velocity = 0x7F0700C2;
    public static final int item_touch_helper_swipe_escape_velocity = 0x7F0700C3;

    private dimen(){}
  }

  public static final class id
  {

    public static final int item_touch_helper_previous_elevation = 0x7F0A0161;

    private id(){}
  }

  public static final class styleable
  {

    public static final int RecyclerView[] = {
        0x10100c4, 0x10100eb, 0x10100f1, 0x7f0401d2, 0x7f0401d3, 0x7f0401d4, 0x7f0401d5, 0x7f0401d6, 
        0x7f04026d, 0x7f04039a, 0x7f0403e1, 0x7f0403e8
    };
    public static final int RecyclerView_android_clipToPadding = 1;
    public static final int RecyclerView_android_descendantFocusability = 2;
    public static final int RecyclerView_android_orientation = 0;
    public static final int RecyclerView_fastScrollEnabled = 3;
    public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
    public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
    public static final int RecyclerView_fastScrollVerticalThumbDrawable = 6;
    public static final int RecyclerView_fastScrollVerticalTrackDrawable = 7;
    public static final int RecyclerView_layoutManager = 8;
    public static final int RecyclerView_reverseLayout = 9;
    public static final int RecyclerView_spanCount = 10;
    public static final int RecyclerView_stackFromEnd = 11;

    private styleable(){}

  }

}
