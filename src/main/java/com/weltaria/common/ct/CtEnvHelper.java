/*
 * Expands placeholder text in Android view trees and applies settings stored in view tags. Tags
 * are newline-separated "item=value" strings, read and written by getTagItemValue and
 * setTagItemValue. checkSpecValueEx is the central expander. It resolves ${...} tokens from user
 * properties, global parameters, string resources, shared preferences, other views' values and the
 * current data maps, and it evaluates $[[...]] expressions last. checkViewTextTags walks a tree,
 * expanding each view's text and then running its tag settings (initval, visible_when, imgurl and
 * so on). The save and restore helpers keep raw templates and values in tags or a map, so a reused
 * view can be expanded again from its original templates. No state is kept between calls apart
 * from the view tags and the maps the caller passes in.
 */
package com.weltaria.common.ct;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ListView;
import android.widget.TextView;

import com.weltaria.common.UserApp;
import com.weltaria.common.net.NetUserApp;
import com.weltaria.common.net.NetUtil;
import com.weltaria.common.utils.AppRuntimeException;
import com.weltaria.common.utils.HanziToPinyin;
import com.weltaria.common.utils.TypeCasts;
import com.weltaria.common.utils.TypeUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Holds only static helpers, two key-prefix constants and the small listener holder
 * CtEnvViewEvents.
 */
public class CtEnvHelper {

    /**
     * Visits the tree depth first. Each view has its text expanded before its tag settings run, so
     * an initval setting overwrites text that was just expanded. Children are visited after their
     * parent has been handled. A null view, including a null child, ends that branch.
     */
    public static void checkViewTextTags(Activity act, View view,
            CtEnvViewEvents evt, Object dataHelper, Map<String, Object> curMap) {
        if (view == null) { return; }
        checkViewText(act, view, dataHelper, curMap);
        // An instanceof test already fails for null, so only string tags reach the settings
        // runner. A Map tag bound to a list row is left alone.
        if (view.getTag() != null && view.getTag() instanceof String) {
            execViewTagInitCmd(act, view, evt, dataHelper, curMap);
        }
        if (view instanceof ViewGroup) {
           ViewGroup vg = (ViewGroup)view;
           int c = vg.getChildCount();
           for(int i = 0; i < c;i++){
              View v = vg.getChildAt(i);
              checkViewTextTags(act, v,evt, dataHelper, curMap);
           }
        }
    }

    /**
     * Runs the settings of a string tag in a fixed order: initval, inittagval, visible_when,
     * enable_when, selected_when, request_focus, imgurl, edit_target_view and the click rule.
     * Every item is read from otag, the tag taken on entry, so replacing the tag through
     * inittagval does not change which later settings run. evt must be non-null whenever the tag
     * asks for a listener.
     */
    public static void execViewTagInitCmd(Activity act, View view,
            CtEnvViewEvents evt, Object dataHelper, Map<String, Object> curMap) {
        String initval = null;
        String inittagval = null;
        String imgurl = null;
        String visiblewhen = null;
        String enablewhen = null;
        String selectedwhen = null;
        String reqfocus = null;
        String edtTar = null;
        Object otag = view.getTag();
        if (otag instanceof String) {
            String tag = (String)otag;
            if(!TextUtils.isEmpty(tag)) {
                // initval is expanded here and then again inside setCtViewValue, which also
                // applies the view's date_format or number_format before it shows the value.
                initval = getTagItemValue(otag, "initval");
                if(initval != null && initval.length() > 0 ){
                    initval = checkSpecValue(act, initval, dataHelper, curMap);
                    setCtViewValue(act, view, null, initval, dataHelper, curMap);
                }
                // inittagval replaces the whole tag with its expanded text. The settings below
                // still come from the old tag held in otag.
                inittagval = getTagItemValue(otag, "inittagval");
                if(inittagval != null && inittagval.length() > 0 ){
                    inittagval = checkSpecValue(act, inittagval, dataHelper, curMap);
                    if(view!=null) view.setTag(inittagval);
                }
                // The $[[ ]] wrapper is removed first, so checkSpecValue only fills in the
                // placeholders and does not compute the expression itself. The bare expression
                // then goes to CtExprHelper.evalExpr. For visible_when=$[[${MAP[QTY]}>0]] with QTY
                // set to 3, evalExpr receives 3>0. A false result uses GONE, so the view gives up
                // its layout space.
                visiblewhen = getTagItemValue(otag, "visible_when");
                if(visiblewhen != null && visiblewhen.length() > 0 ){
                    visiblewhen = trimExprVal(visiblewhen);
                    if(CtExprHelper.evalExpr(checkSpecValue(act, visiblewhen, dataHelper, curMap)) ){
                        view.setVisibility(View.VISIBLE);
                    }
                    else{
                        view.setVisibility(View.GONE);
                    }
                }
                // Works like visible_when, but the result switches setEnabled.
                enablewhen = getTagItemValue(otag, "enable_when");
                if(enablewhen != null && enablewhen.length() > 0 ){
                    enablewhen = trimExprVal(enablewhen);
                    if(CtExprHelper.evalExpr(checkSpecValue(act, enablewhen, dataHelper, curMap)) ){
                        view.setEnabled(true);
                    }
                    else{
                        view.setEnabled(false);
                    }
                }
                // Works like visible_when, but the result drives the selected state, which
                // selector drawables can react to.
                selectedwhen = getTagItemValue(otag, "selected_when");
                if(selectedwhen != null && selectedwhen.length() > 0 ){
                    selectedwhen = trimExprVal(selectedwhen);
                    if(CtExprHelper.evalExpr(checkSpecValue(act, selectedwhen, dataHelper, curMap)) ){
                        view.setSelected(true);
                    }
                    else{
                        view.setSelected(false);
                    }
                }
                // Focus is requested only when the expanded value is exactly "1". Any other text,
                // including "true", is ignored.
                reqfocus = getTagItemValue(otag, "request_focus");
                if(reqfocus != null && reqfocus.length() > 0 ){
                    reqfocus = checkSpecValue(act, reqfocus, dataHelper, curMap);
                    if("1".equals(reqfocus)){
                        view.requestFocus();
                    }
                }
                // The length is checked again after expansion, because placeholders can resolve to
                // an empty string. In that case no image load is started.
                imgurl = getTagItemValue(otag, "imgurl");
                if(imgurl != null && imgurl.length() > 0 ){
                    imgurl = checkSpecValue(act, imgurl, dataHelper, curMap);
                    if(imgurl.length() > 0 ){
                        CtImageHelper.loadImageUrlToView(act, view, imgurl);
                    }
                }
                // Only the presence of edit_target_view matters here; its value is not read in
                // this method. The item installs evt.edtEvt on text views.
                edtTar = getTagItemValue(otag, "edit_target_view");
                if(edtTar != null && edtTar.length() > 0 && view instanceof TextView){
                    ((TextView)view).setOnEditorActionListener(evt.edtEvt);
                }
                // The whole tag is searched, so any item whose value contains "://" gives the view
                // the shared click listener. Tags that contain "imgurl" anywhere are excluded,
                // because an image URL alone should not make the view clickable.
                if(tag.indexOf("://") >= 0 && tag.indexOf("imgurl")<0 ){
                    view.setOnClickListener(evt.clickEvt);
                }
            }
        }
    }

    /**
     * Applies only when the string both starts with "$[[" and ends with "]]". It removes both
     * markers; other strings are returned unchanged.
     */
    public static String trimExprVal(String s) {
        // s must be non-null. For example, "$[[1+2]]" becomes "1+2", while "a$[[1]]" is returned
        // unchanged because it does not start with the marker.
        String res = s;
        if(res.startsWith("$[[") && res.endsWith("]]")){
            res = s.substring(3, s.length()-2);
        }
        return res;
    }

    /**
     * Returns the text after "item=" up to the next newline, or null when the item is absent. An
     * item written as "item=" with nothing after it gives "", which callers treat as present. The
     * item name is case-sensitive, and only the first occurrence counts.
     */
    public static String getTagItemValue(Object otag, String item) {
       String res = null;
       if(otag==null) {return null;}
       if(!(otag instanceof String)){ return null;}
       String tag = (String)otag;
       if(tag == null || item == null || item.length() == 0 ) { return null; }

       // Padding both ends lets the first item match "\nitem=" and gives the last value a closing
       // newline. The leading newline also stops "xinitval=" from matching "initval". With tag
       // "a=1\nb=2" and item "b", po is 4 and the substring starts at 4+1+2=7, giving "2\n", which
       // is cut to "2".
       tag = "\n" + tag + "\n";
       int po = tag.indexOf("\n"+item + "=");
       if(po == -1){ return null; }
       res = tag.substring(po + (item.length()) + 2);
       po = res.indexOf("\n");
       if(po != -1){
          res = res.substring(0, po);
       }
       return res;
    }

    /**
     * Replaces the value of an existing item in place, or appends a new "item=val" line. A tag
     * holding any non-string object, such as a row Map, raises AppRuntimeException. view must be
     * non-null.
     */
    public static void setTagItemValue(View view, String item, String val) {
       if(item == null) {return;}
       if(view.getTag() != null && !(view.getTag() instanceof String)){
           throw new AppRuntimeException("View Tag is in use");
       }
       String tag = (String)view.getTag();
       if(tag == null) {tag = "";}
       // leading newline so that the first item can be matched as well
       String padded = "\n"+tag;
       String s = "\n" + item + "=";
       int p1 = padded.indexOf(s);
       String res;
       if(p1>=0){
           // p2 is the newline that ends the old value, and the text from there on (the later
           // items) is kept.
           int p2 = padded.indexOf('\n', p1 + s.length());
           if(p2 > 0 ){
               // With tag "a=1\nb=2" and item "a" set to 9: p1 is 0 and p2 is 4, so res becomes
               // "\na=9\nb=2", and the leading newline is removed below.
               res = padded.substring(0, p1) + s + val + padded.substring(p2);
           }
           else{
               res = padded.substring(0, p1) + s + val;
           }
       }
       else{
          // Appending to an empty tag gives "\nc=5". The check below strips that newline, so the
          // tag starts directly with "c=5".
          res = tag + s + val;
       }
       if(res.startsWith("\n")) { res = res.substring(1);}
       view.setTag(res);
    }


    /**
     * Expands text only when it still contains ${ or $[[, so plain text is never rewritten. Branch
     * order matters: ToggleButton, CheckBox and RadioButton extend Button, and EditText,
     * CheckedTextView and Button extend TextView. Subclasses must therefore be tested first.
     * Expanded text also gets the tag's date_format or number_format.
     */
    public static void checkViewText(Activity act, View view, Object dataHelper, Map<String, Object> curMap) {
        if(view instanceof android.widget.EditText){
            String v = ((android.widget.EditText)view).getText().toString();
            if (hasExprVal(v)) {
                ((android.widget.EditText)view).setText(checkTagFormatSpecValue(act, view, v, dataHelper, curMap));
            }
        }
        else if(view instanceof android.widget.ToggleButton){
            // A ToggleButton shows one of two labels, so the on and off labels are expanded
            // separately.
            String v = ((android.widget.ToggleButton)view).getTextOn().toString();
            if (hasExprVal(v)) {
                ((android.widget.ToggleButton)view).setTextOn(checkTagFormatSpecValue(act, view, v, dataHelper, curMap));
            }
            v = ((android.widget.ToggleButton)view).getTextOff().toString();
            if (hasExprVal(v)) {
                ((android.widget.ToggleButton)view).setTextOff(checkTagFormatSpecValue(act, view, v, dataHelper, curMap));
            }
        }
        else if(view instanceof android.widget.CheckBox){
            String v = ((android.widget.CheckBox)view).getText().toString();
            if (hasExprVal(v)) {
                ((android.widget.CheckBox)view).setText(checkTagFormatSpecValue(act, view, v, dataHelper, curMap));
            }
        }
        else if(view instanceof android.widget.RadioButton){
            String v = ((android.widget.RadioButton)view).getText().toString();
            if (hasExprVal(v)) {
                ((android.widget.RadioButton)view).setText(checkTagFormatSpecValue(act, view, v, dataHelper, curMap));
            }
        }
        else if(view instanceof android.widget.CheckedTextView){
            String v = ((android.widget.CheckedTextView)view).getText().toString();
            if (hasExprVal(v)) {
                ((android.widget.CheckedTextView)view).setText(checkTagFormatSpecValue(act, view, v, dataHelper, curMap));
            }
        }
        else if(view instanceof android.widget.Button){
            android.widget.Button btn = (android.widget.Button)view;
            String v = btn.getText().toString();
            if (hasExprVal(v)) {
                btn.setText(checkTagFormatSpecValue(act, view, v, dataHelper, curMap));
            }
        }
        else if(view instanceof android.widget.TextView){
            String v = ((android.widget.TextView)view).getText().toString();
            if (hasExprVal(v)) {
                // Only the plain TextView branch renders HTML, and only when the expanded text is
                // wrapped in <html>...</html>.
                String s = checkTagFormatSpecValue(act, view, v, dataHelper, curMap);
                if(checkHtmlText(s)){
                    ((android.widget.TextView)view).setText(Html.fromHtml(s));
                }
                else{
                    ((android.widget.TextView)view).setText(s);
                }
            }
        }
    }

    /**
     * A quick test that finds an opener anywhere in the text, even one without a closing marker.
     * An empty or null string gives false.
     */
    public static boolean hasExprVal(String v) {
        return (v!=null && v.length()!=0 && ((v.indexOf("${")>=0) || (v.indexOf("$[[")>=0)));
    }

    /**
     * Turns value into text, expands and formats it, and shows it in the view. If the view's
     * string tag already has an item_value item, even an empty one, that item is overwritten with
     * the same expanded text. getCtViewValue returns item_value for views that have no readable
     * widget state. The tag must be null or a String here.
     */
    public static void setCtViewValue(Activity act, View view, String key, Object value, Object dataHelper, Map<String, Object> curMap) {
        String v = TypeUtil.ObjectToString(value);
        v = checkTagFormatSpecValue(act, view, v, dataHelper, curMap);
        setUiViewVal(view,v);
        String tag = (String)view.getTag();
        if(tag != null){
            // A value of null means the item is missing, in which case the tag is left as it is.
            // An empty string means the item exists and will be overwritten.
            String tv = getTagItemValue(view.getTag(), "item_value");
            if(tv!=null){
                v = TypeUtil.ObjectToString(value);
                v = checkTagFormatSpecValue(act, view, v, dataHelper, curMap);
                setTagItemValue(view, "item_value", v);
            }
        }
    }

    /**
     * Sets each widget type's state from a string, using the same encoding that getCtViewValue
     * reads back. Checkable widgets treat only "1" as checked, and ToggleButton also accepts
     * "true" in any case. A null value is treated as "".
     */
    public static void setUiViewVal(View view, String v) {
        if(v == null) { v = ""; }
        if(view instanceof android.widget.EditText){
            ((android.widget.EditText)view).setText(v);
        }
        else if(view instanceof android.widget.ToggleButton){
            ((android.widget.ToggleButton)view).setChecked("1".equals(v) || "true".equalsIgnoreCase(v)?true:false);
        }
        else if(view instanceof android.widget.CheckBox){
            ((android.widget.CheckBox)view).setChecked("1".equals(v));
        }
        else if(view instanceof android.widget.RadioGroup){
           // The index counts every child, not just the radio buttons. "2" checks the third child
           // only if that child is a RadioButton. A negative index clears the group, and an index
           // past the last child leaves it unchanged.
           int idx = TypeUtil.ObjectToInt(v);
           if(idx < 0){
               ((android.widget.RadioGroup)view).clearCheck();
           }
           else{
               ViewGroup vg = (ViewGroup)view;
               int c = vg.getChildCount();
               if(idx < c){
                  View sv = vg.getChildAt(idx);
                  if(sv instanceof android.widget.RadioButton){
                      ((android.widget.RadioButton) sv).setChecked(true);
                  }
               }
           }
        }
        else if(view instanceof android.widget.RadioButton){
            ((android.widget.RadioButton)view).setChecked("1".equals(v));
        }
        else if(view instanceof android.widget.CheckedTextView){
            ((android.widget.CheckedTextView)view).setText(v);
        }
        else if(view instanceof android.widget.Spinner){
            ((android.widget.Spinner)view).setSelection(TypeUtil.ObjectToInt(v));
        }
        else if(view instanceof android.widget.ImageView){
            // "1" selects the image, "" or "0" clears the selection, and any other text leaves the
            // selection as it was.
            if ("1".equals(v)) {
                ((android.widget.ImageView) view).setSelected(true);
            } else if (v == null || v.length() == 0 || "0".equals(v)) {
                ((android.widget.ImageView) view).setSelected(false);
            }
        }
        else if(view instanceof android.widget.Button){
            ((android.widget.Button)view).setText(v);
        }
        else if(view instanceof android.widget.TextView){
            // Same HTML rule as checkViewText: only text wrapped in <html>...</html> goes through
            // Html.fromHtml.
            if(checkHtmlText(v)){
                ((android.widget.TextView)view).setText(Html.fromHtml(v));
            }
            else{
                ((android.widget.TextView) view).setText(v);
            }
        }
    }


    /**
     * Reads a view's value as a string. Checkables give "1" or "0", and a RadioGroup gives the
     * child index of its first checked RadioButton. A checked CheckedTextView gives its text, an
     * unchecked one gives "". A Spinner gives its selected position, and text widgets give their
     * text. Any other view, such as an ImageView or a layout, falls back to the item_value item of
     * its string tag, or "" if there is none.
     */
    public static String getCtViewValue(Activity act, View view) {
        String s = "";
        if(view == null){
            s = "";
        }
        else if(view instanceof android.widget.EditText){
            s = ((android.widget.EditText)view).getText().toString();
        }
        else if(view instanceof android.widget.ToggleButton){
            s = ((android.widget.ToggleButton)view).isChecked()?"1":"0";
        }
        else if(view instanceof android.widget.CheckBox){
            s = ((android.widget.CheckBox)view).isChecked()?"1":"0";
        }
        else if(view instanceof android.widget.RadioGroup){
            // -1 stands for "nothing checked", matching the negative index that setUiViewVal uses
            // to clear the group.
            int idx = -1;
            ViewGroup vg = (ViewGroup)view;
            int c = vg.getChildCount();
            for(int i = 0; i < c ; i++ ){
                View sv = vg.getChildAt(i);
                // For a group whose children are a TextView, an unchecked RadioButton and a
                // checked RadioButton, the result is "2", because non-radio children also count.
                if(sv instanceof android.widget.RadioButton
                        && ((android.widget.RadioButton)sv).isChecked()){
                    idx = i; break;
                }
            }
            return Integer.toString(idx);
        }
        else if(view instanceof android.widget.RadioButton){
            s = ((android.widget.RadioButton)view).isChecked()?"1":"0";
        }
        else if(view instanceof android.widget.CheckedTextView){
            s = ((android.widget.CheckedTextView)view).isChecked() ? ((android.widget.CheckedTextView)view).getText().toString() : "";
        }
        else if(view instanceof android.widget.Spinner){
            s = TypeUtil.ObjectToString( ((android.widget.Spinner)view).getSelectedItemPosition() );
        }
        else if(view instanceof android.widget.Button){
            s = ((android.widget.Button)view).getText().toString();
        }
        else if(view instanceof android.widget.TextView){
            s = ((android.widget.TextView)view).getText().toString();
        }
        else {
            // Only views that are not text widgets reach this branch. item_value is the only value
            // they keep, and setCtViewValue and restoreUiValueMap maintain it.
            String tag = null;
            Object otag = view.getTag();
            if (otag instanceof String) {
                tag = (String) otag;
                if (tag != null) {
                    String tv = getTagItemValue(otag, "item_value");
                    if (tv != null) {
                        return tv;
                    }
                }
            }
        }
        return s;
    }


    /**
     * Applies the tag's display formats to a value. With date_format, the value is parsed as a
     * date and reformatted, and text that does not parse passes through. Then number_format, if
     * present, is applied to the output of that step. A null or empty value, or a view without a
     * string tag, returns the value unchanged.
     */
    public static String formatTagValue(String value, View view) {
        if(view == null || value == null || value.length() == 0 ) { return value; }
        Object otag = view.getTag();
        if(otag instanceof String){
            String tag = (String)otag;
            if(!TextUtils.isEmpty(tag)){
                String tv = getTagItemValue(otag, "date_format");
                if(tv != null && tv.length() > 0 ){
                    Date dt = TypeUtil.DateTimeConverter.StrToDateTime(value);
                    if(dt != null){
                        value = TypeUtil.formatDate(dt, tv);
                    }
                }
                tv = getTagItemValue(otag, "number_format");
                if(tv != null && tv.length() > 0 ){
                    double d = TypeUtil.ObjectToDouble(value);
                    // String.format uses the default locale, so the decimal separator follows the
                    // device. A pattern that does not accept a double throws
                    // IllegalFormatException. With number_format=%.2f, a value converted to
                    // 3.14159 is shown as 3.14.
                    value = String.format(tv, d);
                }
            }
        }
        return value;
    }

    /**
     * Returns the nearest Map tag found on the view itself or on its ancestors. Parents that are
     * not Views end the climb, and the result is null.
     */
    public static Map<String, Object> getDataMapOfView(View view) {
        View pv = view;
        while(pv!=null){
            if(pv.getTag()!=null){
               if(pv.getTag() instanceof Map){
                   return TypeCasts.CastToMap_SO (pv.getTag());
               }
            }
            pv = pv.getParent() instanceof View ? (View)pv.getParent():null;
        }
        return null;
    }

    /**
     * Replaces every literal occurrence of pt. The value is URL-encoded only when needEncode is
     * set and it contains '%'. If the replacement throws, for example because v is null while pt
     * is present, the error is printed and src is returned unchanged. A null src returns null.
     */
    public static String replaceStr(String src, String pt, String v, boolean needEncode) {
        String res = src;
        if(src==null) return null;
        if(src.indexOf(pt) >= 0 ){
            try{
               res = src.replace(pt, (needEncode&&v!=null && v.indexOf('%')>=0)?NetUtil.urlEncode(v):v);
            }
            catch (Throwable e){
                e.printStackTrace();
            }
        }
        else { res = src; }
        return res;
    }

    /**
     * For most prefixes this is just mapi.get(k). For the prefix ${DROPDOWNVALUE[ (any case), it
     * checks the value against the option list stored under DROPDOWNSQL_+k. Each option's VALUE is
     * used, or its TEXT when VALUE is missing. A value that matches an option is kept. An empty,
     * null or unknown value becomes the first option's value.
     */
    private static Object GetMapPropertyValue(Map mapi, String k, String preH)
    {
        if(mapi==null) return null;
        Object o=mapi.get(k);
        if("${DROPDOWNVALUE[".equalsIgnoreCase(preH)){
            Object x = mapi.get(DROP_DOWN_SQL_HEADER+k);
            if(!(x instanceof List)){ return o; }
            Object os = null;
            List<Map<String, Object>> drp = TypeCasts.CastToList_SO(x);
            if(drp!=null && drp.size()>0){
                Map<String, Object> drpitem = drp.get(0);
                if(drpitem.containsKey("VALUE")) {
                    os = drpitem.get("VALUE");
                }
                else {
                    os = drpitem.get("TEXT");
                }
            }
            // For example, with CITY="BJ" and options [{VALUE:"SH"},{VALUE:"BJ"}], "BJ" is
            // returned. With CITY="" or CITY="XX", the default "SH" is returned.
            if(o==null || "".equals(o)){
                return os;
            }
            if(drp!=null && drp.size()>0){
                for(Map<String, Object> drpitem : drp ){
                	String v;
                    if(drpitem.containsKey("VALUE")) {
                        v = TypeUtil.ObjectToString(drpitem.get("VALUE"));
                    }
                    else {
                        // When an option has no VALUE, its TEXT is cast directly, so TEXT must be
                        // a String.
                        v = (String) drpitem.get("TEXT");
                    }
                    if(v!=null && v.equals(o.toString())){
                        return o;
                    }
                }
                return os;
            }
            return os;
        }
        return o;
    }

    /**
     * Follows a dotted path through nested maps and lists. It returns a HashMap holding either
     * RESULT_MAP or RESULT_LIST, together with RESULT_KEY for the last segment. It returns null on
     * a missing or scalar step, or on null or empty input.
     */
    public static Map<String,Object> GetMapPropertyInfo(Map<String,Object> map, String key)
    {
        if(map==null || key==null || "".equals(key) ){ return null; }
        String k = new String(key);
        List<?> list = null;
        // The loop stops once the remaining key has no dot. It also stops when the current map
        // holds that remaining key itself with a non-null value, so keys that contain dots are
        // found before the path is split. In list mode, map is null and splitting goes on.
        while(k.indexOf('.')>0 && (map==null || map.get(k)==null)){
            int idot = k.indexOf('.');
            String curk = k.substring(0, idot);
            k = k.substring(idot+1);
            if(map!=null){
               Object ko = map.get(curk);
               // When a segment name is absent (not just null-valued), the same name with the
               // DataBand_ prefix is tried.
               if(ko==null && !map.containsKey(curk) && map.containsKey(CHILD_DATABAND_NAME_PREFIX+curk)){
               	   ko = map.get(CHILD_DATABAND_NAME_PREFIX+curk);
               }
               if(ko instanceof Map){
                  map = TypeCasts.CastToMap_SO(ko);
                  list = null;
               }
               else if(ko instanceof List){
                  map = null;
                  list = (List)ko;
               }
               else{
                  return null;
               }
            }
            else if(list!=null){
                Object ko = null;
                // Inside a list, only ITEMS[n] segments can go further, and n counts from 1. Any
                // other segment, or an n outside 1..size, leaves ko null, and the lookup returns
                // null.
                if( curk.indexOf("ITEMS[")==0 && curk.lastIndexOf(']')==curk.length()-1 ) {
                  String sidx = curk.substring(6, curk.length() - 1);
                  int idx = TypeUtil.ObjectToInt(sidx);
                  if(idx>=1 && idx<=list.size()) {
                    ko = list.get(idx - 1);
                  }
                }
                if(ko instanceof Map){
                  map = TypeCasts.CastToMap_SO(ko);
                  list = null;
                }
                else if(ko instanceof List){
                  map = null;
                  list = (List)ko;
                }
                else{
                  return null;
                }
            }
            else {
                return null;
            }
        }

        // For "ORDER.LINES.ITEMS[2].QTY", the walk ends on the second LINES row with RESULT_KEY
        // "QTY". For "ORDER.LINES.QTY", it ends on the LINES list itself with RESULT_KEY "QTY",
        // and callers then combine that key across all rows.
        Map<String, Object> res = new HashMap<String, Object>();
        if(list!=null) {
            res.put("RESULT_LIST", list);
            res.put("RESULT_KEY", k);
            return res;
        }
        else if(map!=null){
            res.put("RESULT_MAP", map);
            // The final key gets the same DataBand_ fallback as the path segments, and only when
            // the plain key is absent.
            if (!map.containsKey(k) && map.containsKey(CHILD_DATABAND_NAME_PREFIX+k)) {
                k = CHILD_DATABAND_NAME_PREFIX+k;
            }
            res.put("RESULT_KEY", k);
            return res;
        }
        else{
            return null;
        }
    }

    /**
     * Fills in placeholders from map. With endS "]}" (bracketed forms such as ${MAIN[KEY]}), each
     * token is located, resolved and spliced in. With any other endS, every map key is tried as
     * the literal token preH+key+endS. Null or empty text, a null map, or text without preH is
     * returned unchanged.
     */
    public static String checkRepMapValue(String para,
                Map<String, Object> map, String preH, String endS, boolean needEncode) {
        String res = para;
        int po1;
        int po2;
        if (res == null || "".equals(res) || (map == null) || res.indexOf(preH)<0){ return para; }

        //多维度数据字典的的替换优先使用此方法匹配

        //k > VALUE
        if(res.indexOf(preH)>=0 && "]}".equals(endS)){
            while(true)
            {
                // Each pass searches again from the start of the string. A resolved value that
                // itself contains preH is therefore expanded on a later pass.
                po1 = res.indexOf(preH);
                if(po1==-1){ break; }
                po2 = res.indexOf(endS, po1);
                // An opener without a later "]}" ends the loop. That token and anything after it
                // stay as they are.
                if(po2<=po1){break;}

                Object mapval;
                String val = null;
                if(po2 > po1){
                    Map mapi;
                    String k = res.substring(preH.length() + po1, po2);
                    // ${PARAM[ID]} looks up PARAM_ID when the map has no plain ID key.
                    if(preH.equals("${PARAM[") && (!map.containsKey(k)) && (!k.startsWith("PARAM_")))
                        k="PARAM_"+k;
                    if(k.indexOf('.')==-1) {
                        // These fallbacks apply only when the exact key is missing. The upper-case
                        // form is tried before the DataBand_ prefix, and only one of them is used.
                        if(!map.containsKey(k) && map.containsKey(k.toUpperCase())) {
                            k=k.toUpperCase();
                        }
                        else if(!map.containsKey(k) && map.containsKey(CHILD_DATABAND_NAME_PREFIX+k)) {
                            k=CHILD_DATABAND_NAME_PREFIX+k;
                        }
                        mapval = GetMapPropertyValue(map,k,preH);
                        // Null and List values both become "", because a list cannot be shown as
                        // one scalar.
                        if(mapval==null) val = "";
                        else if(mapval instanceof List) val = "";
                        else val = TypeUtil.ObjectToString(mapval);
                    }
                    else {
                        mapi = GetMapPropertyInfo(map, k);
                        if (mapi != null) {
                            String k1 = (String) mapi.get("RESULT_KEY");
                            List<Map<String, Object>> list = (List<Map<String, Object>>) mapi.get("RESULT_LIST");
                            Map<String, Object> mapi1 = (Map<String, Object>) mapi.get("RESULT_MAP");
                            // The label lets "break id" leave only this if-block, so a COUNT
                            // request skips the joining below.
                            id:
                            if (list != null) {
                                if ("COUNT".equalsIgnoreCase(k1)) {
                                    val = Integer.toString(list.size());
                                    break id;
                                }
                                val = "";
                                List<Map<String, Object>> ds = TypeCasts.CastToList_SO(list);
                                // Rows that lack the key are skipped, without adding an empty
                                // entry. Rows [{QTY:1},{QTY:2},{X:5}] give "1,2" for key QTY, and
                                // give "3" for COUNT.
                                for (Map<String, Object> m : ds) {
                                    if (m.containsKey(k1)) {
                                        if (val.length() > 0) {
                                            val = val + ",";
                                        }
                                        val = val + TypeUtil.ObjectToString(m.get(k1));
                                    }
                                }
                            } else if (mapi1 != null) {
                                mapval = GetMapPropertyValue(mapi1, k1, preH);
                                if(mapval==null) val = "";
                                else if(mapval instanceof List) val = "";
                                else val = TypeUtil.ObjectToString(mapval);
                            }
                        }
                    }
                }

                if(val==null) val = "";
                if(needEncode && val.indexOf('%')>=0){
                    val = NetUtil.urlEncode(val);
                }
                // The +2 skips the "]}" closer, which is the only endS allowed in this branch.
                // Unresolved keys become "", so the token is always removed.
                res = res.substring(0, po1) + val + res.substring(po2 + 2);
            }
        }
        else{
            // In literal mode, only keys that exist in the map are replaced. Tokens for other keys
            // stay in the text, and the cleanup below does not run for this endS. Keys must be
            // Strings. Dates are written as "yyyy-MM-dd HH:mm:ss". For example, with preH "${" and
            // endS "}", a key NAME with value "x1" turns "${NAME}" into "x1".
            for (Iterator i = map.keySet().iterator(); i.hasNext();) {
                String k = (String) i.next();
                Object o = map.get(k);
                String v;
                if (o instanceof String) {
                    v = (String) o;
                } else if (o == null) {
                    v = "";
                } else if (o instanceof Date) {
                    o = (Date) o;
                    v = TypeUtil.formatDate((Date) o, "yyyy-MM-dd HH:mm:ss");
                } else {
                    v = o.toString();
                }
                res = replaceStr(res, preH + k + endS, v, needEncode);
            }
        }

        //clear all
        if(res.indexOf(preH)>=0 && "]}".equals(endS)) {
            try {
                res = Pattern.compile(Pattern.quote(preH) + "([\\w|\\u4e00-\\u9fa5]+)" + Pattern.quote(endS), Pattern.CASE_INSENSITIVE).matcher(res).replaceAll("");
            }
            catch (Throwable e){
                e.printStackTrace();
            }
        }

       return res;
    }

    /**
     * Uses the same key rules as checkRepMapValue but resolves only the first token and returns
     * the raw object. Lists and maps are therefore passed on intact. A list path returns the whole
     * list (COUNT still gives a String). The result is null for text without preH, a null map, an
     * endS other than "]}" or an opener without a closer.
     */
    public static Object checkRepMapObjValue(String para,
             Map<String, Object> map, String preH, String endS) {
       Object res=null;
       String paraStr = para;
       if (paraStr == null || "".equals(paraStr) || (map == null) || paraStr.indexOf(preH)<0){ return res; }
       if(paraStr.indexOf(preH)>=0 && "]}".equals(endS)){
            int po1 = paraStr.indexOf(preH);
            int po2 = paraStr.indexOf(endS, po1);
            if(po2>po1){
                Map mapi;
                Object mapval;
                String k = paraStr.substring(preH.length() + po1, po2);
                if(preH.equals("${PARAM[") && (!map.containsKey(k)) && (!k.startsWith("PARAM_")))
                    k="PARAM_"+k;
                if(k.indexOf('.')==-1) {
                    if(!map.containsKey(k) && map.containsKey(k.toUpperCase())) {
                        k=k.toUpperCase();
                    }
                    else if(!map.containsKey(k) && map.containsKey(CHILD_DATABAND_NAME_PREFIX+k)) {
                        k=CHILD_DATABAND_NAME_PREFIX+k;
                    }
                    mapval = GetMapPropertyValue(map,k,preH);
                    res = mapval;
                }
                else {
                    mapi = GetMapPropertyInfo(map, k);
                    if (mapi != null) {
                        String k1 = (String) mapi.get("RESULT_KEY");
                        List<Map<String, Object>> list = (List<Map<String, Object>>) mapi.get("RESULT_LIST");
                        Map<String, Object> mapi1 = (Map<String, Object>) mapi.get("RESULT_MAP");
                        if (list != null) {
                            if ("COUNT".equalsIgnoreCase(k1)) {
                                res = Integer.toString(list.size());
                            } else
                                res = list;
                        } else if (mapi1 != null) {
                            mapval = GetMapPropertyValue(mapi1, k1, preH);
                            res= mapval;
                        }
                    }
                }
            }
       }
       return res;
   }

    /**
     * Replaces each ${SHAREPREF[key]} with the value that NetUserApp keeps for that preference
     * key, using "" as the default. The closer is the literal "]}", so the +2 below always fits.
     */
    public static String checkRepSharePrefValue(Context ctx, String para,String preH, String endS, boolean needEncode) {
        String res = para;
        int po1;
        int po2;
        if (res == null || "".equals(res) || res.indexOf(preH)<0) return para;

        if(res.indexOf(preH)>=0 && "]}".equals(endS)) {
            while (true) {
                po1 = res.indexOf(preH);
                if (po1 == -1) {
                    break;
                }
                po2 = res.indexOf("]}", po1);
                if (po2 <= po1) {
                    break;
                }
                String val = "";
                if (po2 > po1) {
                    String k = res.substring(preH.length() + po1, po2);
                    val = NetUserApp.curApp_2().getSharePrefParamValue(k,"");
                    if (needEncode && val.indexOf('%') >= 0) {
                        val = NetUtil.urlEncode(val);
                    }
                }
                res = res.substring(0, po1) + val + res.substring(po2 + 2);
            }
        }

        //clear all
        if(res.indexOf(preH)>=0 && "]}".equals(endS)) {
            try {
                res = Pattern.compile(Pattern.quote(preH) + "([\\w|\\u4e00-\\u9fa5]+)" + Pattern.quote(endS), Pattern.CASE_INSENSITIVE).matcher(res).replaceAll("");
            }
            catch (Throwable e){
                e.printStackTrace();
            }
        }

        return res;
    }

    /**
     * Replaces each ${RESSTR[name]} with the string resource that CtUrlHelper finds for name in
     * ctx. The scan, encoding and cleanup work as in checkRepSharePrefValue.
     */
    public static String checkRepResStrValue(Context ctx, String para,String preH, String endS, boolean needEncode) {
        String res = para;
        int po1;
        int po2;
        if (res == null || "".equals(res) || res.indexOf(preH)<0) return para;

        if(res.indexOf(preH)>=0 && "]}".equals(endS)) {
            while (true) {
                po1 = res.indexOf(preH);
                if (po1 == -1) {
                    break;
                }
                po2 = res.indexOf("]}", po1);
                if (po2 <= po1) {
                    break;
                }
                String val = "";
                if (po2 > po1) {
                    String k = res.substring(preH.length() + po1, po2);
                    val = CtUrlHelper.getAndroidResourceString(ctx, k);
                    if (needEncode && val.indexOf('%') >= 0) {
                        val = NetUtil.urlEncode(val);
                    }
                }
                res = res.substring(0, po1) + val + res.substring(po2 + 2);
            }
        }

        //clear all
        if(res.indexOf(preH)>=0 && "]}".equals(endS)) {
            try {
                res = Pattern.compile(Pattern.quote(preH) + "([\\w|\\u4e00-\\u9fa5]+)" + Pattern.quote(endS), Pattern.CASE_INSENSITIVE).matcher(res).replaceAll("");
            }
            catch (Throwable e){
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * Replaces each ${VIEW[name]} with the current value of the named view in act, read through
     * getCtViewValue. A name with no matching view gives "".
     */
    public static String checkRepViewValue(Activity act, String para,String preH, String endS, boolean needEncode) {
        String res = para;
        int po1;
        int po2;
        if (res == null || "".equals(res) || res.indexOf(preH)<0) return para;

        if(res.indexOf(preH)>=0 && "]}".equals(endS)) {
            while (true) {
                po1 = res.indexOf(preH);
                if (po1 == -1) {
                    break;
                }
                po2 = res.indexOf("]}", po1);
                if (po2 <= po1) {
                    break;
                }
                String val = null;
                if (po2 > po1) {
                    String k = res.substring(preH.length() + po1, po2);
                    View view = findViewOfCtName(act, k);
                    if(view!=null){
                        val = CtEnvHelper.getCtViewValue(act, view);
                    }

                    if (val == null) {
                        val = "";
                    }
                    if (needEncode && val.indexOf('%') >= 0) {
                        val = NetUtil.urlEncode(val);
                    }
                }
                res = res.substring(0, po1) + val + res.substring(po2 + 2);
            }
        }

        //clear all
        if(res.indexOf(preH)>=0 && "]}".equals(endS)) {
            try {
                res = Pattern.compile(Pattern.quote(preH) + "([\\w|\\u4e00-\\u9fa5]+)" + Pattern.quote(endS), Pattern.CASE_INSENSITIVE).matcher(res).replaceAll("");
            }
            catch (Throwable e){
                e.printStackTrace();
            }
        }
        return res;
    }

    public static View findViewOfCtName(Activity act, String k) {
        View view = null;

        String pinYin = HanziToPinyin.getPinYin(k);

        int resid = CtUrlHelper.getAndroidResourceIdOfURL("res://id/"+pinYin);
        if(resid>0){
            view = act.findViewById(resid);
            if(view!=null){
               return view;
            }
        }

        if(resid<=0) {
            resid = CtUrlHelper.getAndroidResourceIdOfURL("res://id/ct_field_" + pinYin);
            if (resid > 0) {
                view = act.findViewById(resid);
                if (view != null) {
                    return view;
                }
            }
        }
        return view;
    }

    /**
     * The search is limited to the nearest ancestor (or the view itself) whose tag is a Map, for
     * example a bound list row. With no such ancestor, it searches only below the starting view. A
     * name whose id cannot be resolved gives null.
     */
    public static View findSubviewOfCtName(View view, String k) {
        View pvb = view;
        View pv = view;
        while(pv!=null){
            if(pv.getTag()!=null){
               if(pv.getTag() instanceof Map){
                   pvb = pv;
                   break;
               }
            }
            pv = pv.getParent() instanceof View ? (View)pv.getParent():null;
        }

        String pinYin = HanziToPinyin.getPinYin(k);
        int resid = CtUrlHelper.getAndroidResourceIdOfURL("res://id/"+pinYin);
        if(resid<=0) {
            resid = CtUrlHelper.getAndroidResourceIdOfURL("res://id/ct_field_" + pinYin);
        }
        View vi = null;
        if(resid>0) vi = pvb.findViewById(resid);
        return vi;
    }

    /**
     * Prefers a match inside the caller's scope and falls back to searching the whole activity. A
     * null name returns null.
     */
    public static View findActSubviewOfCtName(Activity act, View view, String k) {
        View res = null;
        if(k==null) return res;
        if(view!=null){
            res = findSubviewOfCtName(view,k);
        }
        if(res==null){
            res = findViewOfCtName(act, k);
        }
        return res;
    }


    /*
    * 根据_id值对View进行隐藏或者显示
    * */
    public static void ShowOrHideViewById(Activity act, View view, String k, int iVisible)
    {
        // pv climbs the ancestors, while pvb is where each search starts.
        View pv = view;
        View pvb = view;
        View result = findActSubviewOfCtName(act, pvb, k);
        if(result!=null)
        {
            // Only 1 means visible. Every other value, including 0 and negative numbers, gives
            // GONE.
            if ( iVisible == 1) {
                result.setVisibility(View.VISIBLE);
            }
            else {
                result.setVisibility(View.GONE);
            }

        }


        // After handling the view's own scope, the walk goes up the ancestors. At a ListView
        // ancestor it applies the change to the match in every row currently attached. At any
        // other View ancestor it applies it to the match found from there. The walk ends at the
        // first parent that is not a View.
        while(pv!=null) {
            ViewParent apv = pv.getParent();
            if(apv==null) { break; }
            if(apv instanceof ListView){
                pv = (View)apv;
                for (int i = 0 ; i< ((ListView)apv).getChildCount(); i++) {
                    if (((ListView) apv).getChildAt(i) != null) {
                        pvb = ((ListView) apv).getChildAt(i);
                        result = findActSubviewOfCtName(act, pvb, k);
                        if (result != null) {
                            if (iVisible == 1) {
                                result.setVisibility(View.VISIBLE);
                            } else {
                                result.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
            else if(apv instanceof View){
                pv = (View)apv;
                {
                    result = findActSubviewOfCtName(act, pv, k);
                    if (result != null) {
                        if ( iVisible == 1 ) {
                            result.setVisibility(View.VISIBLE);
                        }
                        else {
                            result.setVisibility(View.GONE);
                        }
                    }
                }
            }
            else{
                break;
            }
        }
    }

    /**
     * Finds the nearest view whose tag equals k. The starting view is searched only when its tag
     * is a Map. Each ancestor is then searched from itself downward. At a ListView, if the list
     * itself finds nothing, each attached row is tried. The result is null when nothing matches.
     */
    public static View findViewByTag(View view, String k) {
        View pv = view;
        View result = null;
        while(pv!=null){
            if(pv.getTag()!=null){
               if(pv.getTag() instanceof Map){
                    result = pv.findViewWithTag(k);
	                if(result!=null){
	                	return result;
	                }
               }
            }

            ViewParent apv = pv.getParent();
            if(apv==null) { break; }
            if(apv instanceof ListView){
                pv = (View)apv;
                result = ((ListView)apv).findViewWithTag(k);
                if(result==null){
                    for(int i = 0; i < ((ListView)apv).getChildCount(); i++){
                    	if(((ListView)apv).getChildAt(i) != null ){
                    	    result = ((ListView)apv).getChildAt(i).findViewWithTag(k);
                    		if(result!=null){
                    			break;
                    		}
                    	}
                    }
                    if(result!=null){
                    	return result;
                    }
                }
                else{
                    return result;
                }
            }
            else if(apv instanceof View){
                pv = (View)apv;
                result = pv.findViewWithTag(k);
                if(result!=null){
                	return result;
                }
            }
            else{
                break;
            }
        }
        return result;
    }


    /**
     * Expands placeholders without URL encoding, then applies the view's date_format or
     * number_format. A null view skips formatting.
     */
    public static String checkTagFormatSpecValue(Context ctx, View view, String v, Object dataHelper, Map<String, Object> curMap) {
        String res = checkSpecValueEx(ctx, v, dataHelper, curMap, false);
        if(view!=null) {
            res = formatTagValue(res, view);
        }
        return res;
    }



    /**
     * Replaces each $[[expr]] with the result of CtExprHelper.calExpr. The expression ends at the
     * first "]]" after the opener. In "total $[[1+2]] pcs", s1 is "total ", s2 is "1+2" and s3 is
     * " pcs". The search restarts from the start after every splice.
     */
    public static String checkRepExprValue(String res, boolean needEncode) {
        if (res == null || "".equals(res)) return res;

        int p1 = res.indexOf("$[[");
        while(p1 >= 0 ) {
            int p2 = res.indexOf("]]", p1);
            // An opener with no closing "]]" stops the loop, and the rest of the text is left as
            // it is.
            if(p2<0) {
                //异常错误
                break;
            }
            String s1 = res.substring(0, p1);
            String s2 = res.substring(p1 + 3, p2);
            String s3 = res.substring(p2 + 2);
            // In encoded mode, the expression is URL-decoded before it is computed and the result
            // is URL-encoded again, so it stays usable inside a URL.
            if(needEncode && s2.indexOf('%')>=0) {
            	s2 = NetUtil.urlDecode(s2);
            }
            s2 = CtExprHelper.calExpr(s2);
            if(needEncode){
            	s2 = NetUtil.urlEncode(s2);
            }
            else {
                // In plain mode, the two marker sequences are turned into plain commas.
                s2 = s2.replace("^EF^BC^8C",",").replace("%EF%BC%8C",",");
            }
            res = s1 + s2 + s3;
            p1 = res.indexOf("$[[");
        }
        return res;
    }

    /**
     * Runs view commands carried as repeated URL parameters. Each idvalue=name:value sets a view's
     * value, and each idtag=name:tag replaces a view's tag and runs its settings. The loops end
     * only when getUrlParamValue returns null, so each pass removes one parameter, including
     * entries that were skipped. An entry with no colon, or a colon at position 0, is ignored.
     */
    public static void execSetViewCmd(Activity act, View view, String url, Object dataHelper, Map<String, Object> map, CtEnvViewEvents evt) {
        //SetView
        while(true) {
            String iv = CtUrlHelper.getUrlParamValue(url, "idvalue");
            if (iv == null) {
                break;
            }
            int po = iv.indexOf(':');
            if (po > 0) {
                String sval;
                String sid = iv.substring(0, po);
                sval = iv.substring(po + 1);
                View vi = findActSubviewOfCtName(act, view, sid);
                if (vi != null) {
                    // The literal text 0x0D,0x0A stands for a line break, since a URL value cannot
                    // hold a raw newline. For example, idvalue=NOTE:a0x0D,0x0Ab sets the NOTE view
                    // to two lines.
                    sval = sval.replaceAll("0x0D,0x0A","\n");
                    CtEnvHelper.setCtViewValue(act, vi, sid, sval, dataHelper, map);
                }
            }
            url = CtUrlHelper.removeOneUrlParam(url, "idvalue");
        }
        //SetViewTag
        while(true) {
            String iv = CtUrlHelper.getUrlParamValue(url, "idtag");
            if (iv == null) {
                break;
            }
            int po = iv.indexOf(':');
            if (po > 0) {
                String sval;
                String sid = iv.substring(0, po);
                sval = iv.substring(po + 1);
                View vi = findActSubviewOfCtName(act, view, sid);
                if (vi != null) {
                    // The new tag is set before the settings run, because execViewTagInitCmd reads
                    // the view's current tag.
                    vi.setTag(sval);
                    CtEnvHelper.execViewTagInitCmd(act, vi, evt, dataHelper, map);
                }
            }
            url = CtUrlHelper.removeOneUrlParam(url, "idtag");
        }
    }

    /**
     * Parses idvalue=key:value entries like execSetViewCmd but writes them into targetMap. If
     * isObjVal is false, the expanded string is stored. If it is true, the raw object from
     * checkSpecObjValue is stored, which can be a List, a Map or null. A null targetMap does
     * nothing.
     */
    public static void execSetMapCmd(Activity act, View view, String url, Object dataHelper, Map<String, Object> dataMap,
                                     Map<String, Object> targetMap, boolean isObjVal) {
        if(targetMap==null){ return; }
        while(true) {
            String iv = CtUrlHelper.getUrlParamValue(url, "idvalue");
            if (iv == null) {
                break;
            }
            int po = iv.indexOf(':');
            if (po > 0) {
                String sid = iv.substring(0, po);
                String sval = iv.substring(po + 1);
                if(!isObjVal) {
                    sval = CtEnvHelper.checkSpecValue(act, sval, dataHelper, dataMap);
                    targetMap.put(sid, sval);
                }
                else{
                    Object oval = CtEnvHelper.checkSpecObjValue(act, sval, dataHelper, dataMap);
                    targetMap.put(sid, oval);
                }
            }
            url = CtUrlHelper.removeOneUrlParam(url, "idvalue");
        }
    }

    /**
     * Each idvalue=key:value entry is expanded against dataMap and saved as a shared preference
     * through NetUserApp. Entries without a proper colon are dropped.
     */
    public static void execSetSharePrefCmd(Activity act, View view, String url, Object dataHelper, Map<String, Object> dataMap) {
        while(true) {
            String iv = CtUrlHelper.getUrlParamValue(url, "idvalue");
            if (iv == null) {
                break;
            }
            int po = iv.indexOf(':');
            if (po > 0) {
                String sid = iv.substring(0, po);
                String sval = iv.substring(po + 1);
                sval = CtEnvHelper.checkSpecValue(act, sval, dataHelper, dataMap);
                NetUserApp.curApp_2().setSharePrefParamValue(sid, sval);
            }
            url = CtUrlHelper.removeOneUrlParam(url, "idvalue");
        }
    }

    /**
     * Run this before expansion. For each view in the tree, it stores the raw placeholder text as
     * view_value_template and a copy of the whole string tag as view_tag_saved.
     * restoreViewValueTemplate uses these to reset a reused view. Both are URL-encoded so their
     * newlines cannot break the tag's item=value lines. Tags must be null or Strings.
     */
    public static void saveViewValueTemplate(Activity act, View convertView) {
        String tmp;
        if (convertView == null) { return; }
        tmp = CtEnvHelper.getViewValueTemplateText(act, convertView);
        if(tmp!=null){
            tmp = NetUtil.urlEncode(tmp);
            CtEnvHelper.setTagItemValue(convertView, "view_value_template", tmp);
        }
        Object tag = convertView.getTag();
        if(tag instanceof String){
            // view_tag_saved is cleared before the tag is copied. The snapshot then carries an
            // empty view_tag_saved, so saving again never nests an older snapshot inside the new
            // one.
            setTagItemValue(convertView, "view_tag_saved","");
            tag = convertView.getTag();
            String stag = (String)tag;
            stag = NetUtil.urlEncode(stag);
            setTagItemValue(convertView, "view_tag_saved", stag);
        }
        if (convertView instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup)convertView;
            int c = vg.getChildCount();
            for(int i = 0; i < c;i++){
                View v = vg.getChildAt(i);
                saveViewValueTemplate(act, v);
            }
        }
    }

    /**
     * Returns the raw text while it still holds placeholders, otherwise null. For a ToggleButton
     * whose on or off label has a placeholder, both labels are joined as on + "\nTextOff:" + off.
     */
    public static String getViewValueTemplateText(Activity act, View view) {
        String v;
        if(view instanceof android.widget.EditText){
            v = ((android.widget.EditText)view).getText().toString();
            if (hasExprVal(v)) {
                return v;
            }
        }
        else if(view instanceof android.widget.ToggleButton){
            v = ((android.widget.ToggleButton)view).getTextOn().toString();
            String v2 = ((android.widget.ToggleButton)view).getTextOff().toString();
            if (hasExprVal(v)|| hasExprVal(v2) ) {
                return v+"\nTextOff:"+v2;
            }
        }
        else if(view instanceof android.widget.CheckBox){
            v = ((android.widget.CheckBox)view).getText().toString();
            if (hasExprVal(v)) {
                return v;
            }
        }
        else if(view instanceof android.widget.RadioButton){
            v = ((android.widget.RadioButton)view).getText().toString();
            if (hasExprVal(v)) {
                return v;
            }
        }
        else if(view instanceof android.widget.CheckedTextView){
            v = ((android.widget.CheckedTextView)view).getText().toString();
            if (hasExprVal(v)) {
                return v;
            }
        }
        else if(view instanceof android.widget.Button){
            android.widget.Button btn = (android.widget.Button)view;
            v = btn.getText().toString();
            if (hasExprVal(v)) {
                return v;
            }
        }
        else if(view instanceof android.widget.TextView){
            v = ((android.widget.TextView)view).getText().toString();
            if (hasExprVal(v)) {
                return v;
            }
        }
        return null;
    }
	/**
	 * Reverses saveViewValueTemplate across the tree. If the view's tag is a Map, it is first
	 * replaced with the entry stored under "ListView.item.convertView.Tag". The saved string tag
	 * is then decoded and put back, and the template text is restored as it was before expansion.
	 * checkViewTextTags can then expand the view again.
	 */
	public static void restoreViewValueTemplate(Activity act, View convertView) {
        String stag;
        String tmp;
        if (convertView == null) { return; }
        Object otag = convertView.getTag();
        if(otag instanceof Map){
            Object otag1 = ((Map)otag).get("ListView.item.convertView.Tag");
            convertView.setTag(otag1);
        }

        // The restored tag still contains view_value_template, because the snapshot was taken
        // after that item was added. So the next lookup finds the template in the restored tag.
        stag = getTagItemValue(convertView.getTag(), "view_tag_saved");
        if(stag!=null && stag.length()>0){
            stag = NetUtil.urlDecode(stag);
            convertView.setTag(stag);
        }

        tmp = getTagItemValue(convertView.getTag(), "view_value_template");
        if(tmp!=null){
            tmp = NetUtil.urlDecode(tmp);
            setViewValueTemplateText(act, convertView, tmp);
        }
        if (convertView instanceof ViewGroup) {
           ViewGroup vg = (ViewGroup)convertView;
           int c = vg.getChildCount();
           for(int i = 0; i < c;i++){
              View v = vg.getChildAt(i);
              restoreViewValueTemplate(act, v);
           }
        }
	}

    /**
     * Reverses getViewValueTemplateText and sets the raw template without expanding it. A
     * ToggleButton is updated only when the text splits into exactly two parts around
     * "\nTextOff:".
     */
    public static void setViewValueTemplateText(Activity act, View view, String tmpl) {
        if(view instanceof android.widget.EditText){
            ((android.widget.EditText)view).setText(tmpl);
        }
        else if(view instanceof android.widget.ToggleButton){
            String[] v = tmpl.split("\nTextOff:");
            if(v.length==2) {
               ((android.widget.ToggleButton)view).setTextOn(v[0]);
                ((android.widget.ToggleButton)view).setTextOff(v[1]);
            }
        }
        else if(view instanceof android.widget.CheckBox){
            ((android.widget.CheckBox)view).setText(tmpl);
        }
        else if(view instanceof android.widget.RadioButton){
            ((android.widget.RadioButton)view).setText(tmpl);
        }
        else if(view instanceof android.widget.CheckedTextView){
            ((android.widget.CheckedTextView)view).setText(tmpl);
        }
        else if(view instanceof android.widget.Button){
            ((android.widget.Button)view).setText(tmpl);
        }
        else if(view instanceof android.widget.TextView){
            // Same HTML rule as checkViewText, so an HTML template is shown as formatted text.
            if(checkHtmlText(tmpl)){
                ((android.widget.TextView)view).setText(Html.fromHtml(tmpl));
            }
            else{
                ((android.widget.TextView) view).setText(tmpl);
            }
        }
    }

    /**
     * Records every view with a positive id. A non-empty value goes under "VAL_<id>", and an
     * item_value tag item goes under "TAG_<id>". For example, an EditText with id 42 and text
     * "abc" gives VAL_42="abc". Views without an id are not stored, but their children still are.
     */
    public static void saveUiValueMap(Activity act, View view, Map<String, Object> uiValMap) {
        String v;
        if (view == null) { return; }
        if(view.getId()>0){
            // A view with one of these history ids returns before the loop over its children, so
            // its whole subtree is skipped.
            if(view.getId() == CtUrlHelper.getHistoryTagId()
                    || view.getId() == CtUrlHelper.getHistoryLayoutId() ) {
               return;
            }
            v = getCtViewValue(act, view);
            if(v !=null && v.length() > 0){
                uiValMap.put("VAL_" + Integer.toString(view.getId()), v);
            }
            if (view.getTag() != null) {
                String tv = getTagItemValue(view.getTag(), "item_value");
                if (tv != null) {
                    uiValMap.put("TAG_" + Integer.toString(view.getId()), tv);
                }
            }
        }
        if (view instanceof ViewGroup) {
           ViewGroup vg = (ViewGroup)view;
           int c = vg.getChildCount();
           for(int i = 0; i < c;i++){
              View v1 = vg.getChildAt(i);
              saveUiValueMap(act, v1, uiValMap);
           }
        }
    }

    /**
     * Mirrors saveUiValueMap over the same ids and skips the same history subtrees. A stored value
     * is written back only when it is non-empty, while an item_value entry is restored even when
     * empty. Map values must be Strings.
     */
    public static void restoreUiValueMap(Activity act, View view, Map<String, Object> uiValMap) {
        String v;
        if (view == null) { return; }
        if(view.getId()>0){
            if(view.getId() == CtUrlHelper.getHistoryTagId()
                    || view.getId() == CtUrlHelper.getHistoryLayoutId() ) {
                return;
            }
            v = (String)uiValMap.get("VAL_" + Integer.toString(view.getId()));
            if(v !=null && v.length() > 0){
                setUiViewVal(view,v);
            }
            v = (String)uiValMap.get("TAG_" + Integer.toString(view.getId()));
            if(v !=null ){
                setTagItemValue(view, "item_value", v);
            }
        }

        if (view instanceof ViewGroup){
           ViewGroup vg = (ViewGroup)view;
           int c = vg.getChildCount();
           for(int i = 0; i < c;i++){
              View v1 = vg.getChildAt(i);
              restoreUiValueMap(act, v1, uiValMap);
           }
        }
    }

    /**
     * Expands placeholders without URL encoding and returns the result.
     */
    public static String checkSpecValue(Context ctx, String para, Object dataHelper, Map<String, Object> curMap) {
        String v = para;
        v = checkSpecValueEx(ctx, v, dataHelper, curMap, false);
        return v;
    }


    /**
     * Expands placeholders in a fixed order. Date, time and tick tokens come first. Then come
     * user-property ${KEY} tokens, global parameters, server URLs, string resources, shared
     * preferences and, when ctx is an Activity, view values. The CvHelper and data-map tokens
     * follow: PARAM, USER, MAIN, MAP, PURVIEW and HIST. $[[...]] expressions go last, so they work
     * on values that are already filled in. Text with no opener is returned unchanged.
     */
    public static String checkSpecValueEx(Context ctx, String para, Object dataHelper, Map<String, Object> curMap, boolean needEncode) {
        String v = para;
        if (hasExprVal(v)) {
            String res = v;
            if (res.indexOf("${DATE}")>=0) {
                res = replaceStr(res, "${DATE}", TypeUtil.getCurDateStr(), needEncode);
            }
            if (res.indexOf("${TIME}")>=0) {
                res = replaceStr(res, "${TIME}", TypeUtil.getCurTimeStr(), needEncode);
            }
            if (res.indexOf("${NOW}")>=0) {
                res = replaceStr(res, "${NOW}", TypeUtil.getCurDateTimeStr(), needEncode);
            }
            if (res.indexOf("${TICK}")>=0) {
                res = replaceStr(res, "${TICK}", Long.toString(System.currentTimeMillis()), needEncode);
            }
            // User properties use literal mode, so only ${KEY} tokens that match an existing
            // property key are replaced here.
            res = checkRepMapValue(res, NetUserApp.curApp_2().getUserProps(), "${", "}", needEncode);
            res = checkRepMapValue(res, NetUserApp.curApp_2().getGParamMap(), "${GPARAM[","]}", needEncode);
            if (res.indexOf("${CONTEXTPATH}")>=0) {
                res = replaceStr(res, "${CONTEXTPATH}", NetUserApp.curApp_2().getCtServerUrl_ne(), needEncode);
            }
            if (res.indexOf("${CVURL}")>=0) {
                res = replaceStr(res, "${CVURL}", NetUserApp.curApp_2().getCtServerCvUrl(), needEncode);
            }
            if (res.indexOf("${CVTURL}")>=0) {
                res = replaceStr(res, "${CVTURL}", NetUserApp.curApp_2().getCtServerCvtUrl(), needEncode);
            }
            res = checkRepResStrValue(ctx, res, "${RESSTR[", "]}", needEncode);
            res = checkRepSharePrefValue(ctx, res, "${SHAREPREF[", "]}", needEncode);
            if (ctx instanceof Activity) {
                res = checkRepViewValue((Activity) ctx, res, "${VIEW[", "]}", needEncode);
            }
            Map<String, Object> main = curMap;
            Map<String, Object> paraMap = null;
            Map<String, Object> purviewMap = null;
            Map<String, Object> histMap = null;

            // With a CvHelper, the cell-view tokens are filled in, and MAIN switches to that
            // helper's current data map. MAP falls back to the same map when the caller gave none.
            if (dataHelper instanceof CvHelper) {
                CvHelper cvh = (CvHelper) dataHelper;
                res = replaceStr(res, "${CELLVIEWID}", TypeUtil.ObjectToString(cvh.cvId), needEncode);
                res = replaceStr(res, "${CELLVIEWNAME}", cvh.cvName, needEncode);
                res = replaceStr(res, "${CURITEMID}", TypeUtil.ObjectToString(cvh.itemId), needEncode);
                res = replaceStr(res, "${TITLE}", cvh.getCurTitle(), needEncode);

                main = cvh.getCurrentDataMap();
                paraMap = cvh.paraMap;
                purviewMap = cvh.purviewMap;
                if (curMap == null) {
                    curMap = main;
                }
                // The history map is read from the CV_HISTMAP entry of the current data map.
                histMap = TypeCasts.CastToMap_SO(main.get("CV_HISTMAP"));
            }
            if(paraMap!=null) {
                res = checkRepMapValue(res, paraMap, "${PARAM[", "]}", needEncode);
            }
            if(UserApp.curApp().getUserProps()!=null) {
                res = checkRepMapValue(res, UserApp.curApp().getUserProps(), "${USER[", "]}", needEncode);
            }
            if(main!=null) {
                res = checkRepMapValue(res, main, "${MAIN[", "]}", needEncode);
            }
            if(curMap!=null) {
                res = checkRepMapValue(res, curMap, "${MAP[", "]}", needEncode);
            }
            if (purviewMap != null) {
                res = checkRepMapValue(res, purviewMap, "${PURVIEW[", "]}", needEncode);
            }
            if (histMap != null) {
                res = checkRepMapValue(res, histMap, "${HIST[", "]}", needEncode);
            }

            // Expressions are evaluated only after all lookups, so $[[${MAP[A]}+1]] computes with
            // A's value rather than with the token.
            if (res.indexOf("$[[") >= 0) {
                res = checkRepExprValue(res, needEncode);
            }

            v = res;
        }
        return v;
    }


    /**
     * Returns s unchanged when it has no placeholder. Otherwise it returns the raw object of the
     * first token for each of GPARAM, PARAM, MAIN and MAP, tried in that order. A later kind that
     * is present in the text replaces an earlier result. The result is null when none of these
     * four kinds apply, so ${DATE} alone gives null here. "${MAIN[LINES]}" returns the list object
     * itself.
     */
    public static Object checkSpecObjValue(Context ctx, String s, Object dataHelper, Map<String, Object> curMap) {
       Object o = s;
       if (hasExprVal(s)) {
          Object mapo = null;
          Map<String, Object> main = curMap;
          Map<String, Object> paraMap = null;
          if (dataHelper instanceof CvHelper) {
             CvHelper cvh = (CvHelper) dataHelper;
             main = cvh.getCurrentDataMap();
             paraMap = cvh.paraMap;
             if (curMap == null) { curMap = main; }
          }
          if (s.indexOf("${GPARAM[")>=0 && "]}".equals("]}")) {
              mapo = checkRepMapObjValue(s, NetUserApp.curApp_2().getGParamMap(), "${GPARAM[", "]}");
          }
          if (s.indexOf("${PARAM[")>=0 && "]}".equals("]}") && paraMap != null) {
              mapo = checkRepMapObjValue(s, paraMap, "${PARAM[", "]}");
          }
          if (s.indexOf("${MAIN[")>=0 && "]}".equals("]}") && main != null) {
             mapo = checkRepMapObjValue(s, main, "${MAIN[", "]}");
          }
          if (s.indexOf("${MAP[")>=0 && "]}".equals("]}") && curMap != null) {
             mapo = checkRepMapObjValue(s, curMap, "${MAP[", "]}");
          }
          o = mapo;
       }
       return o;
   }


    /**
     * The option list for a field k is stored under DROPDOWNSQL_+k in the same data map.
     */
    public static final String DROP_DOWN_SQL_HEADER = "DROPDOWNSQL_";
    /**
     * Fallback prefix for keys and path segments: it is tried only when the plain name is absent
     * from the map.
     */
    public static final String CHILD_DATABAND_NAME_PREFIX = "DataBand_";
    /**
     * Holds the listeners that execViewTagInitCmd attaches. clickEvt is used for tags containing
     * "://", and edtEvt for the edit_target_view item. The fields have package access, so only
     * code in this package can set them.
     */
    public static class CtEnvViewEvents {
        View.OnClickListener clickEvt;
        TextView.OnEditorActionListener edtEvt;
    }

    /**
     * Case-sensitive: the text must begin with "<html>" and end with "</html>". Any leading or
     * trailing whitespace makes it plain text.
     */
    public static boolean checkHtmlText(String s) {
        boolean res = false;
        if(s==null || s.length()==0) { return res; }
        if(s.startsWith("<html>") && s.endsWith("</html>")){
            res = true;
        }
        return res;
    }


}
