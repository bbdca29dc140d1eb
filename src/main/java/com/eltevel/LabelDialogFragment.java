/*
 * Shows a number-entry dialog that lets the user jump to a wallpaper position and reports the
 * choice to MainActivity. newInstance packs the current index and upper bound into the arguments,
 * and onCreate reads them into fields. onCreateDialog then builds an EditText seeded with either
 * the restored text or the initial index. Both the positive button and the keyboard Done action
 * call setIndex and then dismiss. Typed text survives recreation because onSaveInstanceState
 * writes it under the same key as the argument.
 */
package com.eltevel;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

public class LabelDialogFragment extends DialogFragment {
  private static final String CURRENT_INDEX = "current_index";
  private static final String MAX = "max";
  /**
   * Upper bound for the entered value; larger entries are clamped down to it.
   */
  int max;
  /**
   * Fallback value used when the typed text does not parse as an integer.
   */
  int currentIndex;
  private EditText mLabelBox;

  private class OkListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
      setIndex();
      dismiss();
    }
  }

  private class CancelListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
      dismiss();
    }
  }

  private class ImeDoneListener implements TextView.OnEditorActionListener {
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
      // Other IME actions return false so the EditText keeps its default handling.
      if (actionId == EditorInfo.IME_ACTION_DONE) {
        setIndex();
        dismiss();
        return true;
      }
      return false;
    }
  }

  public static LabelDialogFragment newInstance(int currentIndex, int max){
    Bundle arguments = new Bundle();
    arguments.putInt(CURRENT_INDEX, currentIndex);
    arguments.putInt(MAX, max);
    LabelDialogFragment fragment = new LabelDialogFragment();
    fragment.setArguments(arguments);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The 0 defaults apply only if a key is absent; newInstance always sets both.
    max = getArguments().getInt(MAX, 0);
    currentIndex = getArguments().getInt(CURRENT_INDEX, 0);
  }

  @Override
  public void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);
    if (mLabelBox != null) {
      // Saved as a string so a partly edited or empty box is restored exactly as typed.
      outState.putString(CURRENT_INDEX, mLabelBox.getText().toString());
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Bundle args = getArguments();
    // The typed text is saved as a string in onSaveInstanceState
    String index = savedInstanceState != null
      ? savedInstanceState.getString(CURRENT_INDEX, String.valueOf(args.getInt(CURRENT_INDEX)))
      : String.valueOf(args.getInt(CURRENT_INDEX));

    FragmentActivity activity = getActivity();
    mLabelBox = new EditText(activity);
    mLabelBox.setOnEditorActionListener(new ImeDoneListener());
    mLabelBox.setSingleLine();
    mLabelBox.setInputType(InputType.TYPE_CLASS_NUMBER);
    mLabelBox.setText(index);
    // Selecting the prefilled number lets the first keystroke replace it.
    mLabelBox.selectAll();
    AlertDialog dialog = new AlertDialog.Builder(activity)
      .setView(mLabelBox)
      .setPositiveButton(R.string.set, new OkListener())
      .setNegativeButton(R.string.cancel, new CancelListener())
      .setMessage(R.string.change_wallpaper_index_message)
      .create();
    // getWindow may return null, so the keyboard request is guarded.
    if (dialog.getWindow() != null) {
      dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }
    return dialog;
  }

  /**
   * Parses the box, keeping currentIndex and showing a toast if parsing fails, for example on
   * empty text. It clamps only from above, then passes the value minus one to MainActivity. For
   * example, typing 7 with max 5 sends 4.
   */
  private void setIndex() {
    int index = currentIndex;
    try{
      index = Integer.valueOf(mLabelBox.getText().toString());
    }catch(NumberFormatException e){
      Toast.makeText(getActivity(), getString(R.string.error_message_wrong_number), Toast.LENGTH_SHORT).show();
    }
    if (index > max){
      index = max;
    }
    ((MainActivity)getActivity()).onIndexChanged(index-1);
  }

}
