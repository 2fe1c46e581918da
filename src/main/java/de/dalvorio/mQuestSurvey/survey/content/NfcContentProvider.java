/*
 * Text input whose value normally comes from reading an NFC ticket, with typing enabled only when
 * NFC cannot be used. initResponseSectionModel fetches the default adapter, onResume sets up
 * foreground dispatch when the NFC permission is held, and onPause stops it. onNewIntent hands
 * incoming intents to NfcTicketReader, which reports back through onReadComplete or onReadError.
 * editTextEnabled is shared state set in onResume and read by isTextInputEnabled.
 */
package de.dalvorio.mQuestSurvey.survey.content;

import android.Manifest;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.utils.PermissionsHandler;
import de.dalvorio.mQuestSurvey.utils.eTicketReader.IReadNfcComplete;
import de.dalvorio.mQuestSurvey.utils.eTicketReader.NfcReader;
import de.dalvorio.mQuestSurvey.utils.eTicketReader.NfcTicketReader;

import java.util.ArrayList;
import java.util.List;

public class NfcContentProvider extends TextInputContentProvider implements IReadNfcComplete{

	/**
	 * Starts false, so typing stays off until onResume decides otherwise.
	 */
	private boolean editTextEnabled;
	private NfcAdapter nfcAdapter;

	public NfcContentProvider(ISurveyElement pElement) {
		super(pElement);
	}

	@Override
	protected void initResponseSectionModel() {
		super.initResponseSectionModel();
		// Below API 10 the adapter stays null and is still passed on in onResume and onPause.
		if (Build.VERSION.SDK_INT >= 10)
			nfcAdapter = NfcAdapter.getDefaultAdapter(getContext());
	}

	@Override
	protected boolean isTextInputEnabled() {
		return editTextEnabled;
	}

	@Override
	protected int getMaxInputLength(){
		return -1;
	}

	@Override
	public List<String> requiredPermissionsAtStart() {
		return new ArrayList<String>() {{
			add(Manifest.permission.NFC);
		}};
	}

	private boolean hasNfcPermission(){
		return PermissionsHandler.hasPermission(getContext(), Manifest.permission.NFC);
	}

	@Override
	public void onResume() {
		// Without the permission, the question falls back to manual input with a toast.
		if (hasNfcPermission())
			initNFC();
		else{
			handleNfcDisabled();
		}
	}

	private void initNFC(){
		// Any result other than the three listed cases leaves editTextEnabled unchanged.
		switch ( NfcTicketReader.setupForegroundDispatch(getContext(), nfcAdapter)){
			// NFC enabled
			case 100:
				editTextEnabled = false;
				break;

			// NFC disabled
			case 101:
				handleNfcDisabled();
				break;

			// NFC not available
			case 102:
				// Same fallback as handleNfcDisabled, but with a message saying NFC is missing
				// rather than disabled.
				editTextEnabled = true;
				showKeyboardExplicit();
				Toast.makeText(getContext(), I18NTexts.getI18NText("QUESTIONING_NO_NFC"), Toast.LENGTH_SHORT).show();
				break;
		}
	}

	private void handleNfcDisabled(){
		editTextEnabled = true;
		showKeyboardExplicit();
		Toast.makeText(getContext(), I18NTexts.getI18NText("QUESTIONING_NFC_DISABLE"), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onPause() {
		// Dispatch is stopped only under the same permission check that guards its setup in
		// onResume.
		if (hasNfcPermission())
			NfcTicketReader.stopForegroundDispatch(getContext(), nfcAdapter);
	}

	@Override
	public void onNewIntent(Intent pIntent) {
		// Intents on older devices are ignored, matching the adapter left null there.
		if (Build.VERSION.SDK_INT >= 10) {
			// 103: ticket property not found
			if(NfcTicketReader.startReader(pIntent, this, getContext(), NfcReader.getElementPropertyForeTicket(data.getSurveyElement()))== 103)
			{
				Toast.makeText(getContext(), I18NTexts.getI18NText("QUESTIONING_NFC_NO_PROPERTY"), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override protected void onResponseItemClicked(int pPosition, View pView) {
		if(pView.getId() == R.id.input_delete_button) {
			// Clearing sets the response to null and refreshes item 0, the single response row.
			data.setResponse(null);
			notifyResponseItemChanged(0);
			triggerReaction();
		}
	}

	@Override
	public void onReadComplete(String pText) {
		// The text read from the ticket replaces any earlier value, typed or read.
		data.setResponse(pText);
		notifyResponseItemChanged(0);
		triggerReaction();
	}

	@Override
	public void onReadError() {
		Toast.makeText(getContext(), "Couldn't read ticket. Please try again", Toast.LENGTH_LONG).show();
	}
}
