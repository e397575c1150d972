package cn.gardario.vui.callback;

/**
 * Marker type with no methods; it is used only as a type.
 */
public interface VuiMarker {

}
