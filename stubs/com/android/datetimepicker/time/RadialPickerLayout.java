// Stand-in for the datetimepicker library: RadialPickerLayout, named only by OnTimeSetListener's signature.
package com.android.datetimepicker.time;

public class RadialPickerLayout {
}
