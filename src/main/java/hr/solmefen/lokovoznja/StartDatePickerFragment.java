package hr.solmefen.lokovoznja;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Date picker for the hosting screen's start date field. It opens on the field's date (today when
 * the text does not parse) and writes the picked date back as dd.MM.yyyy.
 */
public class StartDatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    int editTextId = R.id.loccoStartDateEditText;
    final SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
    final Calendar calendar = Calendar.getInstance();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        try {
            calendar.setTime(format.parse(getEditText().getText().toString()));
        } catch (Exception e) {
        }
        return new DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        calendar.set(year, month, day);
        getEditText().setText(format.format(calendar.getTime()));
    }

    EditText getEditText() {
        return (EditText) getActivity().findViewById(editTextId);
    }
}
