/*
 * Shows a dialog where the user enters a bouquet name and chooses the TV radio button or not.
 * Confirming hands the name and the TV choice to TaskManager as an AddBouquetTask, and cancelling
 * only cancels the dialog. No other state is kept, and the fields are read only when OK is
 * pressed.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;

import de.zenrotec.dreamepg.player.R;

import app.epg.AppController;
import app.task.AddBouquetTask;
import app.task.TaskManager;

public final class AddBouquetDialog extends BaseDialogFragment {
	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater factory = LayoutInflater.from(getSafeActivity());
		final View view = factory.inflate(R.layout.fragment_dialog_addbouquet, null);

		final EditText editText = (EditText) view.findViewById(R.id.editTextBouquet);

		final RadioButton radioButtonTv = (RadioButton) view.findViewById(R.id.radioButtonTV);

		return new AlertDialog.Builder(getSafeActivity(), AppController.getInstance(getSafeActivity()).getDialogTheme2())
				.setTitle(R.string.create_bq)
				.setView(view)
				.setCancelable(true)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								String value = editText.getText().toString();
								// The text is passed exactly as typed, including an empty string
								// or surrounding spaces. An unchecked TV button is passed as
								// false.
								TaskManager.getInstance(getSafeActivity()).addTask(new AddBouquetTask(value, radioButtonTv.isChecked()));
							}
						}
				)
				.setNegativeButton(R.string.cancel,
						new AddBouquetCancelListener()
				)
				.create();
	}

}
