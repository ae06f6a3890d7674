// Stand-in for SQLCipher's net.sqlcipher.Cursor (net.zetetic:android-database-sqlcipher), as greenDAO 3.2.2's
// EncryptedDatabase.rawQuery uses it. SQLCipher's native library does not load on the JVM: the rows come from
// android.database.sqlite, unencrypted.
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
