/*
 * Builds a contact dialog for a Docente with four entries: two open an email chooser and two open
 * the phone dialer. Entries whose value is null or empty are hidden and counted. When all four are
 * hidden, the message switches to the no-contact text. The dialog is created and returned but not
 * shown.
 */
package com.beltatro.university.views;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.beltatro.university.R;
import com.beltatro.university.model.Docente;

public class DialogContact {
	private Context context;

	public DialogContact(Context context) {
		this.context = context;
	}

	public AlertDialog createDialog(final Docente doc)
	{
		final AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(context.getString(R.string.contatto));
		alert.setMessage(context.getString(R.string.contattoDocente));

		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.dialog_detail_today, null);
		alert.setView(v);
		final TextView clickMail1 = (TextView)v.findViewById(R.id.mail1);
		final TextView clickMail2 = (TextView)v.findViewById(R.id.mail2);
		final TextView clickPhone = (TextView)v.findViewById(R.id.phone);
		final TextView clickMobile = (TextView)v.findViewById(R.id.mobile);

		// The listeners read the value from doc when tapped, not when the dialog is built.
		clickMail1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMail(doc.getMail1());
			}
		});
		clickMail2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMail(doc.getMail2());
			}
		});
		clickPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				call(doc.getTelefonoFisso());
			}
		});
		clickMobile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				call(doc.getCellulare());
			}
		});
		// Number of hidden entries; it reaches 4 only when the teacher has no contact value at
		// all.
		int count = 0;
		if (doc.getMail1() == null || doc.getMail1().length() == 0)
		{
			clickMail1.setVisibility(View.GONE);
			count++;
		}
		if (doc.getMail2() == null || doc.getMail2().length() == 0)
		{
			clickMail2.setVisibility(View.GONE);
			count++;
		}
		if (doc.getTelefonoFisso() == null || doc.getTelefonoFisso().length() == 0)
		{
			clickPhone.setVisibility(View.GONE);
			count++;
		}
		if (doc.getCellulare() == null || doc.getCellulare().length() == 0)
		{
			clickMobile.setVisibility(View.GONE);
			count++;
		}
		if (count == 4)
			alert.setMessage(context.getString(R.string.contattoDocenteNo));
		// create() without show(); the caller decides when to display it.
		AlertDialog dialog = alert.create();
		return dialog;
	}
	@SuppressLint("IntentReset")
	private void sendMail (String mail)
	{
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent .setType("text/plain");
		// The single address goes in as the recipient, and the chooser with an empty title lets
		// the user pick the mail app.
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{mail});
		context.startActivity(Intent.createChooser(emailIntent, ""));
	}
	private void call (String number)
	{
		String uri = "tel: " + number;
		// ACTION_DIAL opens the dialer with the number filled in; placing the call is left to the
		// user.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
		context.startActivity(intent);
	}
}
