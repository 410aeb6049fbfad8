package util

import com.lordedex.massiv.model.TimeBlockState
import viewdata.CalendarTimeBlock
import java.util.Date

/**
 * Works on a timeline held as days of blocks (one list of blocks per day, in time order): finding
 * blocks by time, and marking the chosen range from pickup to return.
 */
object CalendarUtils {

    /** Every block of every day, in time order. */
    fun getAllBlocks(blocks: ArrayList<ArrayList<CalendarTimeBlock>>): List<CalendarTimeBlock> = blocks.flatten()

    /** The block that holds [date]: the last one starting at or before it, or the first block. */
    fun findTimeBlock(blocks: ArrayList<ArrayList<CalendarTimeBlock>>, date: Date): CalendarTimeBlock {
        val all = getAllBlocks(blocks)
        return all.lastOrNull { !it.time.after(date) } ?: all.first()
    }

    /** The position of the block that holds [date] in [getAllBlocks]. */
    fun findPosition(blocks: ArrayList<ArrayList<CalendarTimeBlock>>, date: Date): Int =
        getAllBlocks(blocks).indexOf(findTimeBlock(blocks, date))

    /** Unmarks the chosen range. */
    fun clearSelection(blocks: ArrayList<ArrayList<CalendarTimeBlock>>) {
        getAllBlocks(blocks).filter { it.isChosen }.forEach {
            it.isChosen = false
            it.state = TimeBlockState.DEFAULT
        }
    }

    /** The blocks from [start] to [end], both included, in either order. */
    fun getTimeBlockChain(
        blocks: ArrayList<ArrayList<CalendarTimeBlock>>,
        start: CalendarTimeBlock,
        end: CalendarTimeBlock
    ): List<CalendarTimeBlock> {
        val from = if (start.time.after(end.time)) end.time else start.time
        val to = if (start.time.after(end.time)) start.time else end.time
        return getAllBlocks(blocks).filter { !it.time.before(from) && !it.time.after(to) }
    }

    /**
     * Shapes the run [chain]: the block at [startDate] (or the earliest) opens it, the latest closes
     * it, a run of one block is both.
     */
    fun updateBlockPositions(
        blocks: ArrayList<ArrayList<CalendarTimeBlock>>,
        chain: List<CalendarTimeBlock>,
        startDate: Date
    ) {
        if (chain.isEmpty()) return
        val sorted = chain.sortedBy { it.time }
        sorted.forEach { it.state = TimeBlockState.DEFAULT }
        val first = sorted.firstOrNull { it.time == startDate } ?: sorted.first()
        val last = sorted.last()
        if (first === last) {
            first.state = TimeBlockState.FIRST_AND_LAST
        } else {
            first.state = TimeBlockState.FIRST
            last.state = TimeBlockState.LAST
        }
    }

    /** The return block to suggest for a pickup at [start]: the block after it, if any. */
    fun findSuggestedEndBlock(blocks: ArrayList<ArrayList<CalendarTimeBlock>>, start: CalendarTimeBlock): CalendarTimeBlock? =
        getAllBlocks(blocks).firstOrNull { it.time.after(start.time) }

    /** Drops the chosen range from [blocks], leaving only when the vehicle type is free or taken. */
    fun normalize(blocks: ArrayList<ArrayList<CalendarTimeBlock>>) {
        getAllBlocks(blocks).forEach {
            it.isChosen = false
            it.state = TimeBlockState.DEFAULT
        }
    }
}
