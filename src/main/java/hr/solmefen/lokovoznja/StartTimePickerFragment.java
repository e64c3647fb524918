package hr.solmefen.lokovoznja;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 24-hour time picker for the hosting screen's start time field. It opens on the field's time (now
 * when the text does not parse) and writes the picked time back as HH:mm.
 */
public class StartTimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    int editTextId = R.id.loccoStartTimeEditText;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat("HH:mm").parse(getEditText().getText().toString()));
        } catch (Exception e) {
        }
        return new TimePickerDialog(getActivity(), this, calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), true);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        getEditText().setText(String.format("%02d:%02d", hourOfDay, minute));
    }

    EditText getEditText() {
        return (EditText) getActivity().findViewById(editTextId);
    }
}
