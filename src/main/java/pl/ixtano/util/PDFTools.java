package pl.ixtano.util;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.util.List;

import pl.ixtano.event.zptchp.R;

/**
 * Opens PDFs in an external viewer app, from a local path or from a URL. When no app handles PDFs,
 * it shows a dialog or offers the Google Drive web viewer.
 */
public class PDFTools {

	private static final String PDF_MIME_TYPE = "application/pdf";
	private static final String HTML_MIME_TYPE = "text/html";
	private static final String GOOGLE_DRIVE_PDF_READER_PREFIX = "http://drive.google.com/viewer?url=";
	/**
	 * Holds the id returned by the last enqueue. It is shared by all calls, and the cancel
	 * listener reads it; while it is still 0, cancelling removes nothing.
	 */
	private static long downloadID;
	
	/**
	 * Otwiera plik PDF znajdujący się lokalnie (zazwyczaj w katalogu zasobów). 
	 * @param context Kontekst, z którego otwierany jest plik
	 * @param src Ścieżka do pliku PDF
	 * @param deleteExisting Czy usunąć istniejącą kopię pliku przed skopiowaniem
	 * @param infoDialogTitle Tytuł komunikatu informującego o braku obsługi PDF
	 * @param infoDialogMessage Napis w treści komunikatu informującego o braku obsługi PDF
	 * @param infoDialogCloseButtonTitle Caption przycisku służącego do zamykania komunikatu informującego o braku obsługi PDF
	 */
	public static void showPDFFromFile(final Context context, final String src, boolean deleteExisting, final String infoDialogTitle, final String infoDialogMessage
			, final String infoDialogCloseButtonTitle) {
		
		// The check runs before copying, so a device with no PDF viewer gets the dialog without
		// any file work.
		if (isPDFSupported(context)) {
			try {
				copyAndOpenPDF(context, src, deleteExisting);
			} catch (IOException e) {
				// plik nie został skopiowany poprawnie - informujemy o braku obsługi PDF
				e.printStackTrace();
				// A failed copy shows the same dialog as a missing viewer.
				showNotSupportedError(context, infoDialogTitle, infoDialogMessage,
						infoDialogCloseButtonTitle);
				
			}
		} else {
			showNotSupportedError(context, infoDialogTitle, infoDialogMessage,
					infoDialogCloseButtonTitle);
		}		
	}
	
	private static void copyAndOpenPDF(final Context context, final String src, boolean forceNewPDF) throws IOException {
		// Keeps the part after the last '/', e.g. "docs/a.pdf" gives "a.pdf". A path with no '/'
		// is used whole, since -1 + 1 = 0.
		final String filename = src.substring(src.lastIndexOf("/") + 1);
		final File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), filename);
		// An existing copy is deleted only when forced.
		if (forceNewPDF && file.exists()) {
			file.delete();		
		}
		IO.copyFile(new File(src), file);
		// Opens the file only if the copy left a file at the target.
		if (file.exists()) {
			PDFTools.openPDF(context, Uri.fromFile(file));
		}
	}
	
	private static void showNotSupportedError(final Context context, final String title, final String message, final String positive) {
		new AlertDialog.Builder(context)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(positive, null)
			.show();
	}
	
	/**
	 * Otwiera plik PDF znajdujący się zdalnie w Internecie. 
	 * W przypadku gdy urządzenie nie ma zainstalowanej aplikacji do otwierania plików PDF, zaoferuje otwarcie pliku przez GoogleDrive 
	 * @param context Kontekst, z którego otwierany jest plik
	 * @param url Adres url do pliku PDF
	 * @param deleteExisting Czy usunąć wcześniej pobraną kopię pliku
	 * @param background Wskazuje czy po przesłaniu żądania do usługi pobierania pliku powinien czekać aż plik zostanie pobrany i plik PDF zostanie otwarty (false), czy nie (true).
	 * @param delayedDownloadDialogTitle Tytuł okna postępu pobierania pliku PDF
	 * @param delayedDownloadDialogMessage Treść okna postępu pobierania pliku PDF
	 * @param infoDialogTitle Tytuł komunikatu informującego o braku obsługi PDF
	 * @param infoDialogMessage Napis w treści komunikatu informującego o braku obsługi PDF
	 * @param infoDialogNotNowButtonTitle Caption przycisku służącego do odmawiania przejścia na GoogleDrive (np: "nie teraz")
	 * @param infoDialogGoToGoogleDriveButtonTitle Caption przycisku służącego do przejścia na GoogleDrive (np: "przejdź")
	 */	
	public static void showPDFFromUrl(Context context, String url, boolean deleteExisting, boolean background, final String delayedDownloadDialogTitle, final String delayedDownloadDialogMessage
			, final String infoDialogTitle, final String infoDialogMessage, final String infoDialogNotNowButtonTitle, final String infoDialogGoToGoogleDriveButtonTitle) {
		
		if (isPDFSupported(context)) {
			downloadAndOpenPDF(context, url, deleteExisting, background, delayedDownloadDialogTitle, delayedDownloadDialogMessage);
		} else {
			askToOpenPDFThroughGoogleDrive(context, url, infoDialogTitle, infoDialogMessage, infoDialogNotNowButtonTitle, infoDialogGoToGoogleDriveButtonTitle);
		}
	}

	public static void downloadAndOpenPDF(final Context context, final String url, boolean deleteExisting, final boolean background,
			final String delayedDownloadDialogTitle, final String delayedDownloadDialogMessage) {
		
		// Named by the last URL segment, so two URLs ending in the same name share one file.
		final String filename = url.substring(url.lastIndexOf("/") + 1);
		final File pdfFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), filename);
		if (deleteExisting && pdfFile.exists()) {
			pdfFile.delete();
		}
		// In the foreground, a file already present is opened without downloading. In background
		// mode the download always runs.
		if (!background && pdfFile.exists()) {
			PDFTools.openPDF(context, Uri.fromFile(pdfFile));
		} else {
			final DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			final ProgressDialog progress = new ProgressDialog(context); 
			// The progress dialog is set up and shown only in the foreground.
			if (!background) {
				progress.setTitle(delayedDownloadDialogTitle);
				progress.setMessage(delayedDownloadDialogMessage);
				progress.setIndeterminate(true);
				progress.setCancelable(true);
				progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(final DialogInterface dialog) {
						if (downloadID != 0) {
							dm.remove(downloadID);
							UITools.safelyDismissDialog(progress);
						}
					}
				});
				progress.setButton(DialogInterface.BUTTON_NEGATIVE, context.getText(R.string.cancel), new DialogInterface.OnClickListener() {
			         public void onClick(final DialogInterface dialog, final int which) {
			            // Goes through cancel() so the cancel listener runs and removes the
			            // download.
			            dialog.cancel();
			         }
				});
			}
			final DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
			request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, filename);
			request.setTitle(filename);
			final BroadcastReceiver receiver = new BroadcastReceiver() {
	        
	        	@Override
				public void onReceive(final Context context, final Intent intent) {
	        		// Broadcasts that arrive when the dialog is not showing, e.g. after the user
	        		// cancelled, only unregister the receiver.
	        		if (!progress.isShowing()) {
	        			context.unregisterReceiver(this);
	        			return;
	        		}
	        		// Unregistered before handling, so the dialog is dismissed and the file opened
	        		// at most once.
	        		context.unregisterReceiver(this);
	        		UITools.safelyDismissDialog(progress);
		            // -1 is used when the broadcast has no download id extra.
		            final long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		            final Cursor cursor = dm.query(new DownloadManager.Query().setFilterById(referenceId));
		            if (cursor.moveToFirst()) {
		            	final int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
		            	final int status = cursor.getInt(columnIndex);
		            	if (status == DownloadManager.STATUS_SUCCESSFUL) {
		            		// The receiver was registered without a handler, so onReceive runs on
		            		// the main thread and this Handler posts there. The viewer opens 500
		            		// ms later.
		            		new Handler().postDelayed(new Runnable() {
		    		            
		                        @Override
		                        public void run() {
		                        	PDFTools.openPDF(context, Uri.fromFile(pdfFile));
		                        }
		                    }, 500);
		            	}
		            }
		            // Closed whether or not a row was found.
		            cursor.close();
	        	}
	        };
	        if (!background) {
	        	// Registered before enqueue, so a download that finishes quickly still reaches the
	        	// receiver.
	        	context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	        }
	        // The id is stored for the cancel listener.
	        downloadID = dm.enqueue(request);
	        if (!background) {
	    		progress.show();        	
	        }
		}
	}
	
	public static void askToOpenPDFThroughGoogleDrive(final Context context, final String pdfUrl, final String infoDialogTitle, final String infoDialogMessage
			, final String infoDialogNotNowButtonTitle, final String infoDialogGoToGoogleDriveButtonTitle) {
		new AlertDialog.Builder(context)
		.setTitle(infoDialogTitle)
		.setMessage(infoDialogMessage)
		.setNegativeButton(infoDialogNotNowButtonTitle, null)
		.setPositiveButton(infoDialogGoToGoogleDriveButtonTitle, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int whichButton) {
				openPDFThroughGoogleDrive(context, pdfUrl);
            }
		})
		.show();	
	}
	
	public static void openPDFThroughGoogleDrive(final Context context, final String url) {
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		// Appends the PDF URL to the viewer prefix and types the intent as HTML, so a browser
		// opens the viewer page.
		intent.setDataAndType(Uri.parse(GOOGLE_DRIVE_PDF_READER_PREFIX + url), HTML_MIME_TYPE);  
		context.startActivity(intent);               
	}
	
	public static final void openPDF(final Context context, final Uri uri){
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, PDF_MIME_TYPE);
		// startActivity throws ActivityNotFoundException when no app matches. The public entry
		// points check isPDFSupported first.
		context.startActivity(intent);
	}
	
	public static boolean isPDFSupported(Context context) {
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		// The file need not exist. Only the file scheme and the PDF MIME type affect which
		// activities match.
		final Uri fakeURI = Uri.fromFile(new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "test.pdf"));
		intent.setDataAndType(fakeURI, PDF_MIME_TYPE);
		final List list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		// True when at least one activity accepts the default VIEW action for a PDF.
		return list.size() > 0;		
	}

}
