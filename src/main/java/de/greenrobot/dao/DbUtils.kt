package de.greenrobot.dao

import android.content.Context
import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder
import java.io.IOException

/**
 * Runs the SQL script at [assetFilename] (a path inside the app's assets) on [db], in one transaction.
 * The migration scripts (`*.sql.enc`) are stored as plain UTF-8 SQL: statements end with `;` at the end of a
 * line, and lines starting with `--` are comments.
 *
 * @return the number of statements run
 */
@Throws(IOException::class)
fun executeSqlScript(context: Context, db: SQLiteDatabaseHolder, assetFilename: String): Int {
    val script = context.assets.open(assetFilename).use { it.readBytes().toString(Charsets.UTF_8) }
    val statements = splitSqlScript(script)
    db.beginTransaction()
    try {
        statements.forEach { db.execSQL(it) }
        db.setTransactionSuccessful()
    } finally {
        db.endTransaction()
    }
    return statements.size
}

private fun splitSqlScript(script: String): List<String> =
    script.lines()
        .filterNot { it.trimStart().startsWith("--") }
        .joinToString("\n")
        .split(Regex(";\\s*(\\n|$)"))
        .map { it.trim() }
        .filter { it.isNotEmpty() }
