package com.galretec.buckle.beans;

/**
 * Answer of shoper/materiel_info.html: one materiel goods item.
 */
public class MaterielItemDetailsData {
}
