package unnamed

/** Colours of the preset dialogs (0 = theme default); [build] makes them the ones [EditPresetDialog] uses. */
class DialogStyle {
    internal var background = 0
    internal var title = 0
    internal var button = 0
    internal var highlight = 0
    internal var hint = 0

    fun setBackgroundColor(color: Int) = apply { background = color }
    fun setTitleColor(color: Int) = apply { title = color }
    fun setButtonColor(color: Int) = apply { button = color }
    fun setHighlightColor(color: Int) = apply { highlight = color }
    fun setHintColor(color: Int) = apply { hint = color }
    fun build() = apply { current = this }

    companion object {
        internal var current = DialogStyle()
    }
}
