package com.almetec.app.stubs;

import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's PDF renderer, which Robolectric does not have: it refuses every file
 * with an IOException, as a device's renderer does for a file it cannot open. The app then reports
 * the PDF from its own scan of the page boxes.
 */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
  @Implementation
  protected void __constructor__(ParcelFileDescriptor input) throws IOException {
    throw new IOException("no PDF renderer on this host");
  }
}
