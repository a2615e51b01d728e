/*
 * Classifies a file extension into a preview category and starts a sheet preview. The preview
 * opens straight from a file already in the activity's cache directory, or otherwise through
 * SheetLoaderActivity, which gets the URL pair, file name and cache directory path as extras.
 * getTypeOfFile checks its fixed extension lists first and only then falls back to the platform
 * MIME table.
 */
package com.zoho.creator.ui.base

import android.app.Activity
import android.content.Intent
import android.webkit.MimeTypeMap
import com.zoho.creator.filepreviewsupportlibrary.ExternalLibraryPreviewUtil
import com.zoho.creator.framework.utils.URLPair
import java.io.File

object FilePreviewUtil {
    /**
     * These lists are checked before the MIME lookup, so "tif" and "tiff" are reported as PDF even
     * if the MIME table would call them images.
     */
    private val PDF_TYPE_FORMATS = arrayOf("tiff", "tif", "pdf")
    private val XLS_TYPE_FORMATS = arrayOf("xls", "xlsx", "ods", "csv", "tsv")
    private val TEXT_FORMATS = arrayOf(
        "1c", "adoc", "ahk", "aj", "al", "ald", "alf", "applescript", "armasm", "as", "asciidoc", "atom", "au3", "bash", "bat", "bf",
        "c", "c++", "capnp", "cc", "ceylon", "clj", "cmd", "coffee", "coffeescript", "conf",
        "cpp", "cr", "cs", "cson", "css", "d", "dart", "delphi", "diff", "dos", "dst", "dust", "elm", "erl", "f90", "f95", "fs",
        "glsl", "gms", "go", "golo", "gradle", "groovy", "gsh", "gvy", "gy", "h", "h++", "haml", "handlebars", "haxe", "hbs", "hpp", "hs", "hx", "iced", "ini",
        "irb", "irpf90", "java", "js", "json", "jsp", "lasso", "less", "lisp", "livescript", "log", "ls", "lua", "mak", "md", "mel", "mk", "mkd", "mkdown",
        "ml", "mli", "mm", "mma", "nb", "nc", "nsi", "nsis", "objc", "oxygene", "pde", "perl", "php", "php3", "php4", "php5", "php6", "pl", "plist", "profile", "prop", "properties", "proto", "py",
        "rb", "rbw", "rib", "rs", "rsl", "rss", "ruby", "scad", "scala", "scm", "scpt", "scss", "sh", "sql", "ss", "st", "styl", "swift",
        "tex", "thrift", "ts", "twig", "typescript", "v", "vala", "vb", "vbs", "vim",
        "xhtml", "xml", "xpath", "xq", "xsl", "zsh", "html", "htm", "txt", "ds")

    enum class FileType {
        UNKNOWN,
        IMAGE,
        AUDIO,
        VIDEO,
        PDF,
        XLS,
        TEXT
    }


    /**
     * Matching is exact and case-sensitive, so the extension must come without a dot and in the
     * case the lists use. The lists are tried as text, PDF, then spreadsheet.
     */
    fun getTypeOfFile(extension: String): FileType {
        if (extension in TEXT_FORMATS) {
            return FileType.TEXT
        }

        if (extension in PDF_TYPE_FORMATS) {
            return FileType.PDF
        }

        if (extension in XLS_TYPE_FORMATS) {
            return FileType.XLS
        }

        // With no known MIME type the raw extension is split instead, which has no slash. So "xyz"
        // ends as UNKNOWN, while "png" maps to "image/png" and gives IMAGE.
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: extension

        return when (mimeType.split("/")[0]) {
            "image" -> FileType.IMAGE
            "audio" -> FileType.AUDIO
            "video" -> FileType.VIDEO
            else -> FileType.UNKNOWN
        }
    }

    internal fun downloadFileAndShowPreview(activity: Activity, urlPair: URLPair, fileName: String, callback: UICallback?) {
        val cacheDir = activity.cacheDir
        val dirPath = cacheDir.absolutePath
        val targetedFile = File(dirPath, fileName)
        // A zero-length file counts as missing and goes through the loader again. Any non-empty
        // file with this name is opened as is, whatever URL it came from.
        if (targetedFile.exists() && targetedFile.length() > 0) {
            ExternalLibraryPreviewUtil.openSheetPreviewActivityFromFile(activity, targetedFile.absolutePath)
        } else {
            val intent = Intent(activity, SheetLoaderActivity::class.java)
            intent.putExtra("FD_URL", urlPair)
            intent.putExtra("FD_FILENAME", fileName)
            intent.putExtra("FD_CACHE_DIR_PATH", dirPath)
            activity.startActivity(intent)
        }

    }


    interface UICallback
}
