/*
 * Builds a DatePickerDialog, then uses reflection on platform internals to replace its
 * DatePicker's delegate with the spinner delegate, so the date is picked with spinners instead of
 * a calendar. findField finds a private field by name, or by type when the name is absent, and
 * makes it accessible. Any reflection failure is caught and ignored, leaving the dialog as the
 * platform built it.
 */
package app.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.widget.DatePicker;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/**
 * Dialog de data que força a exibição do seletor em modo spinner.
 */
public final class SpinnerDatePickerDialog extends DatePickerDialog {
    public SpinnerDatePickerDialog(ContextThemeWrapper context, OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        super(context, listener, year, monthOfYear, dayOfMonth);

        try {
            DatePicker datePicker = (DatePicker) findField(DatePickerDialog.class, DatePicker.class, "mDatePicker").get(this);
            Field delegateField = findField(DatePicker.class, Class.forName("android.widget.DatePicker$DatePickerDelegate"), "mDelegate");

            Object delegate = delegateField.get(datePicker);
            Class<?> delegateType = Class.forName("android.widget.DatePickerSpinnerDelegate");

            /* substitui o delegate atual pelo delegate de spinner */
            if (delegate.getClass() != delegateType) {
                // The old delegate is cleared and its views removed before the spinner delegate is
                // built, so the picker holds only the new delegate's views.
                delegateField.set(datePicker, null);
                datePicker.removeAllViews();
                Constructor<?> maybeConstructor = delegateType.getDeclaredConstructor(DatePicker.class, Context.class, AttributeSet.class, int.class, int.class);
                maybeConstructor.setAccessible(true);
                // The arguments are the picker, the context, no attribute set, the datePickerStyle
                // attribute and style resource 0.
                delegateField.set(datePicker, maybeConstructor.newInstance(datePicker, context, null, android.R.attr.datePickerStyle, 0));

                // Sets the starting date on the new delegate and registers this dialog as the
                // listener for date changes.
                datePicker.init(year, monthOfYear, dayOfMonth, this);
                datePicker.setCalendarViewShown(false);
                datePicker.setSpinnersShown(true);
            }
        } catch (Exception e) {
            /* ignore */
        }
    }

    public static Field findField(Class<?> objectClass, Class<?> fieldClass, String expectedName) {
        try {
            Field field = objectClass.getDeclaredField(expectedName);
            field.setAccessible(true);

            return field;
        } catch (NoSuchFieldException e) {
            /* ignore */
        }

        // With no field of the expected name, the first declared field of the wanted type is used.
        // If none matches it returns null, and the caller's get then throws inside its catch.
        for (Field field : objectClass.getDeclaredFields()) {
            if (field.getType() == fieldClass) {
                field.setAccessible(true);

                return field;
            }
        }

        return null;
    }
}
