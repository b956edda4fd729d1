/*
 * Displays a cached PDF page by page: the file named by the "fileID" extra is looked up in the
 * cache directory, opened read-only, and handed with its page count to a PDFAdapter on a
 * ViewPager. If the extra or the file is missing, it shows a toast and leaves the screen.
 */
package gable.sto.adaarchitecture.utils

import android.graphics.pdf.PdfRenderer
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import gable.sto.adaarchitecture.R
import java.io.File

class PDFViewerActivity : AppCompatActivity() {
    private lateinit var pager: ViewPager
    private lateinit var mAdapter: PDFAdapter
    /**
     * The renderer and descriptor are kept as fields; both stay null when no file was opened.
     */
    private var pdfRenderer: PdfRenderer? = null
    private var fileDescriptor: ParcelFileDescriptor? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdfviewer)
        if (intent.hasExtra("fileID")) {
            val fileID = intent.getStringExtra("fileID")
            // A fileID of "abc.pdf" resolves to abc.pdf inside the directory returned by
            // SDCardHelper.getCacheDirectory.
            val uri = SDCardHelper.getCacheDirectory(this).path + "/" + fileID
            val file = File(uri)
            pager = findViewById(R.id.pager)
            if (file.exists()) {
                val mode = ParcelFileDescriptor.MODE_READ_ONLY
                fileDescriptor = ParcelFileDescriptor.open(file, mode)
                // PdfRenderer throws if the file is not a valid PDF, and nothing here catches it.
                pdfRenderer = PdfRenderer(fileDescriptor!!)
                val pagerCount: Int = pdfRenderer!!.pageCount
                mAdapter = PDFAdapter(this, pdfRenderer!!, pagerCount)
                pager.adapter = mAdapter
            } else {
                Toast.makeText(this, "File not found", Toast.LENGTH_SHORT).show()
                onBackPressed()
            }
        } else {
            Toast.makeText(this, "File not found", Toast.LENGTH_SHORT).show()
            onBackPressed()
        }
    }
}
