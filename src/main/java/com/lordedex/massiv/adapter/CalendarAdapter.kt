/*
 * Lays out calendar time blocks as cells in a RecyclerView by flattening the nested list of rows
 * into one positional sequence. The adapter keeps the nested list together with its flattened
 * size, and updateTimeBlocks replaces both and then redraws every cell. Each cell's height is a
 * slice of the hour block height. The view holder decides, cell by cell, which background,
 * highlight, subtitle, time label and divider to show, looking back at the previous flattened
 * block to find where an hour starts.
 */
package com.lordedex.massiv.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.CalendarCellBinding
import app.config.DimensionUtils
import util.format
import util.minuteOfHour
import util.startOfHour
import com.lordedex.massiv.model.TimeBlockState
import com.toyotaconnected.share.R
import viewdata.CalendarTimeBlock

internal class CalendarAdapter(timeBlocks: ArrayList<ArrayList<CalendarTimeBlock>>, private var columns: Int) :
    RecyclerView.Adapter<CalendarAdapter.CalendarCellViewHolder>() {

    private var timeBlocks: ArrayList<ArrayList<CalendarTimeBlock>> = timeBlocks

    /**
     * Cached flattened count; it must be recomputed whenever timeBlocks is replaced, or
     * getItemCount would disagree with the list that onBindViewHolder indexes.
     */
    private var itemCount = timeBlocks.flatten().size

    fun updateTimeBlocks(timeBlocks: ArrayList<ArrayList<CalendarTimeBlock>>) {
        this.timeBlocks = timeBlocks
        itemCount = timeBlocks.flatten().size
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: CalendarCellViewHolder, position: Int) {
        // Positions run across rows in row order: with two rows of 4 blocks, position 5 is the
        // second block of the second row. The list is flattened again on every bind.
        holder.bind(position, timeBlocks.flatten()[position])
    }

    override fun getItemCount(): Int = itemCount

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CalendarCellViewHolder {
        val binding = CalendarCellBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        // Cell height is the hour block height divided by (min_in_hours / columns), and that
        // divisor uses integer division. For example, if min_in_hours were 60 and columns 4, the
        // divisor would be 15, so a 300 px block height would give 20 px cells.
        binding.root.layoutParams.height =
            DimensionUtils.dimenToPixels(R.dimen.calendar_hour_time_block_height, parent.context) / (parent.context.resources.getInteger(
                R.integer.min_in_hours
            ) / columns)
        return CalendarCellViewHolder(binding)
    }

    inner class CalendarCellViewHolder(private val binding: CalendarCellBinding) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Applies the drawable and the enabled flag as one step, so every branch of bindBlockState
         * sets both.
         */
        private fun setBlockBackground(resId: Int, enabled: Boolean) {
            binding.blockView.setBackgroundResource(resId)
            binding.blockView.isEnabled = enabled
        }

        /**
         * Both branches set a background, because a recycled cell would otherwise keep the
         * previous cell's highlight.
         */
        private fun setHighlight(highlight: Boolean) {
            if (highlight) {
                binding.backgroundView.setBackgroundResource(R.drawable.cal_view_background_gray)
            } else {
                binding.backgroundView.setBackgroundResource(R.drawable.cal_view_background_white)
            }
        }

        private fun bindSubtitle(subtitle: String?) {
            // Null and empty subtitles both hide the view with GONE, so it takes no space.
            if (!subtitle.isNullOrEmpty()) {
                binding.subtitleView.text = subtitle
                binding.subtitleView.visibility = View.VISIBLE
            } else {
                binding.subtitleView.visibility = View.GONE
            }
        }

        /**
         * A hidden block collapses with GONE. A visible block takes its drawable from
         * TimeBlockState and is enabled only when the cell is not chosen.
         */
        private fun bindBlockState(calendarCell: CalendarTimeBlock) {
            if (calendarCell.isVisible) {
                binding.blockView.visibility = View.VISIBLE
                val state: TimeBlockState = calendarCell.state

                // Chosen blocks are shown disabled
                if (calendarCell.isChosen) {
                    when (state) {
                        TimeBlockState.DEFAULT -> setBlockBackground(R.drawable.bkg_item_time_block_default_chosen, false)
                        TimeBlockState.FIRST -> setBlockBackground(R.drawable.bkg_item_time_block_first_chosen, false)
                        TimeBlockState.LAST -> setBlockBackground(R.drawable.bkg_item_time_block_last_chosen, false)
                        TimeBlockState.FIRST_AND_LAST -> setBlockBackground(
                            R.drawable.bkg_item_time_block_first_last_chosen, false
                        )
                    }
                } else {
                    when (state) {
                        TimeBlockState.DEFAULT -> setBlockBackground(R.drawable.bkg_item_time_block_default_chosen, true)
                        TimeBlockState.FIRST -> setBlockBackground(R.drawable.bkg_item_time_block_first_chosen, true)
                        TimeBlockState.LAST -> setBlockBackground(R.drawable.bkg_item_time_block_last_chosen, true)
                        TimeBlockState.FIRST_AND_LAST -> setBlockBackground(
                            R.drawable.bkg_item_time_block_first_last_chosen, true
                        )
                    }
                }
            } else {
                binding.blockView.visibility = View.GONE
            }
        }

        fun bind(position: Int, calendarCell: CalendarTimeBlock) {
            // A top border marks the first cell of a new hour: the previous block's time is
            // earlier than the start of this block's hour. For example, 9:45 before 10:00 gives a
            // border, because 9:45 < 10:00, but 10:15 after 10:00 gives none. Position 0 never
            // gets one.
            val drawTopBorder: Boolean = position > 0 && timeBlocks.flatten()[position - 1].time.compareTo(
                calendarCell.time.startOfHour()
            ) < 0

            binding.timeLabel.text =
                calendarCell.time.format(itemView.context.getString(R.string.short_calendar_time_format))

            // Logic to determine what views to show
            bindBlockState(calendarCell)

            setHighlight(calendarCell.isChosen)

            bindSubtitle(calendarCell.subtitle)

            if (drawTopBorder) {
                binding.timeLabel.visibility = View.VISIBLE
                binding.divider.visibility = View.VISIBLE
                binding.divider.setBackgroundColor(itemView.context.getColor(R.color.calendar_view_time_block_divider))
            } else if (calendarCell.time.minuteOfHour() == itemView.context.resources.getInteger(R.integer.min_in_half_hours)) {
                binding.timeLabel.visibility = View.GONE
                binding.divider.visibility = View.VISIBLE
                binding.divider.setBackgroundColor(itemView.context.getColor(R.color.calendar_view_time_block_light_divider))
            } else {
                // Both views are reset explicitly so that a recycled cell does not keep the label
                // or divider of an earlier hour boundary.
                binding.timeLabel.visibility = View.GONE
                binding.divider.visibility = View.GONE
            }
        }
    }
}
