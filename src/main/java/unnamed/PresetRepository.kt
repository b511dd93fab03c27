package unnamed

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteConstraintException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

interface PresetSource {
    val presets: MutableList<EqPreset>
}

/**
 * Preset verbs of both generations; insert/update/rename throw "UNIQUE constraint failed…" on a taken
 * name. update under a new name renames only; under the same name it overwrites the levels. updatePreset renames by id.
 */
interface PresetStore : PresetSource {
    fun getAll(): MutableList<EqPreset>
    fun insert(preset: EqPreset): Int
    fun insertPreset(preset: PresetBean, overwrite: Boolean): Int
    fun update(preset: EqPreset, newName: String): Int
    fun renamePreset(preset: EqPreset, newName: String): Int
    fun updatePreset(preset: EqPreset): Int
    fun delete(preset: EqPreset): Int
    fun deletePreset(preset: EqPreset): Int
}

/** The one SQLite preset store; levels are read back fitted to the current band count. */
open class PresetRepository(context: Context) :
    SQLiteOpenHelper(context.applicationContext ?: context, "presets.db", null, 1), PresetStore {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE presets (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL UNIQUE, levels TEXT NOT NULL)")
        BUILT_IN.forEachIndexed { i, (name, levels) ->
            db.insertOrThrow("presets", null, values(name, levels).apply { put("_id", i + 1) })
        }
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    override val presets: MutableList<EqPreset> get() = getAll()

    @Synchronized
    override fun getAll(): MutableList<EqPreset> = withDb { db ->
        val list = ArrayList<EqPreset>()
        db.rawQuery("SELECT _id, name, levels FROM presets ORDER BY _id", null).use { c ->
            while (c.moveToNext()) {
                list.add(EqPreset(c.getString(1), fit(parse(c.getString(2)), BandInfo.bandCount())).also { it.id = c.getInt(0) })
            }
        }
        list
    }

    @Synchronized
    override fun insert(preset: EqPreset): Int = withDb { db ->
        unique { db.insertOrThrow("presets", null, values(preset.name, preset.levels)).toInt() }.also { preset.id = it }
    }

    override fun insertPreset(preset: PresetBean, overwrite: Boolean): Int = try {
        insert(preset)
    } catch (e: SQLiteConstraintException) {
        if (overwrite) update(preset, preset.name)
        -1
    }

    @Synchronized
    override fun update(preset: EqPreset, newName: String): Int = withDb { db ->
        val v = if (preset.levels.isEmpty() || preset.name != newName) ContentValues().apply { put("name", newName) } else values(newName, preset.levels)
        unique { db.updateWithOnConflict("presets", v, "name = ?", arrayOf(preset.name), SQLiteDatabase.CONFLICT_ABORT) }
    }

    override fun renamePreset(preset: EqPreset, newName: String) = update(EqPreset(preset.name), newName)

    @Synchronized
    override fun updatePreset(preset: EqPreset): Int = withDb { db ->
        try {
            db.updateWithOnConflict("presets", ContentValues().apply { put("name", preset.name) }, "_id = ?", arrayOf(preset.id.toString()), SQLiteDatabase.CONFLICT_ABORT)
        } catch (e: SQLiteConstraintException) {
            0
        }
    }

    @Synchronized
    override fun delete(preset: EqPreset): Int = withDb { db -> db.delete("presets", "name = ?", arrayOf(preset.name)) }

    override fun deletePreset(preset: EqPreset) = delete(preset)

    private inline fun <T> withDb(block: (SQLiteDatabase) -> T): T = try {
        block(writableDatabase)
    } finally {
        close()
    }

    private inline fun <T> unique(block: () -> T): T = try {
        block()
    } catch (e: SQLiteConstraintException) {
        throw if (e.message.orEmpty().startsWith("UNIQUE") || e.message.orEmpty().contains("NOT NULL")) e
        else SQLiteConstraintException("UNIQUE constraint failed: presets.name")
    }

    companion object {
        /** Built-in presets, 10 bands (31 Hz..16 kHz) in millibels; position + 1 is the id the icon tables index. */
        private val BUILT_IN = listOf(
            "Normal" to intArrayOf(300, 300, 100, 0, 0, 0, 0, 100, 300, 300),
            "Classical" to intArrayOf(500, 400, 300, 200, -200, -200, 0, 300, 400, 500),
            "Dance" to intArrayOf(600, 500, 200, 0, 200, 300, 400, 300, 200, 100),
            "Flat" to intArrayOf(0, 0, 0, 0, 0, 0, 0, 0, 0, 0),
            "Folk" to intArrayOf(300, 200, 100, 0, 0, 100, 200, 100, -100, -100),
            "Heavy Metal" to intArrayOf(400, 300, 100, 300, 900, 600, 300, 200, 100, 0),
            "Hip Hop" to intArrayOf(500, 400, 300, 100, 0, 0, 100, 200, 300, 300),
            "Jazz" to intArrayOf(400, 300, 200, 100, -200, -200, 0, 200, 400, 500),
            "Pop" to intArrayOf(-100, 0, 200, 400, 500, 300, 100, 0, -100, -200),
            "Rock" to intArrayOf(500, 400, 300, 100, -100, -100, 200, 300, 400, 500),
            "Acoustic" to intArrayOf(500, 500, 400, 100, 200, 200, 300, 400, 300, 200),
            "Bass Booster" to intArrayOf(600, 500, 400, 300, 150, 0, 0, 0, 0, 0),
            "Treble Booster" to intArrayOf(0, 0, 0, 0, 0, 100, 250, 400, 500, 600),
            "Vocal Booster" to intArrayOf(-150, -300, -300, 150, 400, 400, 300, 150, 0, -150),
            "Headphones" to intArrayOf(500, 400, 300, 0, -100, -100, 0, 300, 500, 600),
            "Deep" to intArrayOf(500, 400, 200, 100, 300, 200, 150, -200, -400, -500),
            "Electronic" to intArrayOf(450, 400, 100, 0, -200, 200, 100, 100, 400, 500),
            "Latin" to intArrayOf(450, 300, 0, 0, -150, -150, -150, 0, 300, 500),
            "Loudness" to intArrayOf(600, 400, 0, 0, -200, 0, -100, -500, 500, 100),
            "Lounge" to intArrayOf(-300, -150, -50, 150, 400, 250, 0, -150, 200, 100),
            "Piano" to intArrayOf(300, 200, 0, 250, 300, 150, 350, 450, 300, 350),
            "R&B" to intArrayOf(250, 700, 550, 150, -200, -150, 200, 250, 300, 350)
        )

        private fun values(name: String, levels: IntArray) = ContentValues().apply {
            put("name", name)
            put("levels", levels.joinToString(","))
        }

        private fun parse(text: String?) = text.orEmpty().split(',').mapNotNull { it.trim().toIntOrNull() }.toIntArray()

        /** Resamples levels to n bands: neighbours are averaged when shrinking, repeated when growing. */
        @JvmStatic
        fun fit(src: IntArray, n: Int): IntArray = if (src.size == n || src.isEmpty()) src.copyOf(n) else IntArray(n) { i ->
            val from = i * src.size / n
            val to = maxOf(from + 1, (i + 1) * src.size / n)
            (from until to).sumOf { src[it] } / (to - from)
        }
    }
}

/** The kx screens' name for the same store. */
class PresetDatabase(context: Context) : PresetRepository(context)
