/*
 * Room queries for the MySection table, where position gives the display order and url identifies
 * a section.
 */
package com.ue.projects.expansion.database.room.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import com.ue.projects.expansion.database.room.entity.MySection

@Dao
interface MySectionDao {

    @Query("SELECT * FROM MySection ORDER BY position ASC")
    fun getAll(): List<MySection>

    @Query("SELECT * FROM MySection WHERE id IN (:sectionsIDs)")
    fun loadAllByIds(sectionsIDs: List<Int>): List<MySection>

    /**
     * Returns null when the table is empty.
     */
    @Query("SELECT position FROM MySection ORDER BY position DESC LIMIT 1")
    fun getLastPosition(): Int?

    @Query("SELECT * FROM MySection WHERE url LIKE :strUrl LIMIT 1")
    fun findByUrl(strUrl: String): MySection?

    @Query("SELECT COUNT(*) from MySection")
    fun count(): Int

    /**
     * Changes only this row; other positions are not shifted, so callers must keep them
     * consistent.
     */
    @Query("UPDATE MySection SET position=:endPosition WHERE id=:id")
    fun setPosition(id:Int, endPosition: Int)

    @Insert
    fun insert(sections: MySection)

    @Insert
    fun insertAll(sections: List<MySection>)

    @Delete
    fun delete(section: MySection)

    /**
     * LIKE without wildcards still matches ASCII case-insensitively, and every matching row is
     * deleted, unlike findByUrl, which returns only one.
     */
    @Query("DELETE FROM MySection WHERE url LIKE :strUrl")
    fun deleteBySectionUrl(strUrl: String)
}
