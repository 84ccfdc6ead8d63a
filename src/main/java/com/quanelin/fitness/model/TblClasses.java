/*
 * Stores one scheduled class row as private strings, with a getter and setter for each and a
 * constructor that fills only some of them. The constructor sets the class ids, start and end
 * times, capacity, length, instructor, both descriptions, scheduled date and time, and the action
 * text and link. Registration counts, the Cid flags, statuses, price, notes, location, Date, Time,
 * Trainer and the three lower-case fields stay null until their setters run. Several pairs hold
 * overlapping values separately, such as Date and ScheduledDate, and nothing keeps them in step.
 * Because every field is a String, the object can be serialized as a whole.
 */
package com.quanelin.fitness.model;

import java.io.Serializable;

public class TblClasses implements Serializable {

	/**
	 * The amount paid, the registrant counts and availability are kept as unparsed text. Code that
	 * needs numbers must convert them and handle null or non-numeric values itself.
	 */
	private String CidAmtPaid;
	private String Registrants;
	private String WebRegistrants;
	private String ActionTextData;
	private String Available;
	
	public String getAvailable() {
		return Available;
	}

	public void setAvailable(String available) {
		Available = available;
	}

	public String getActionLinkData() {
		return ActionLinkData;
	}

	public void setActionLinkData(String actionLinkData) {
		ActionLinkData = actionLinkData;
	}
	/**
	 * This field is declared after its accessors. Where an instance field sits in the class does
	 * not affect its use in the methods or constructor above it.
	 */
	private String ActionLinkData;

	/**
	 * All thirteen arguments are Strings, so the types give no protection. The order is class id
	 * display, class id, start time display, end time display, capacity, length, instructor id,
	 * short description, scheduled date, action text, scheduled time, action link, description. A
	 * swap compiles without warning.
	 */
	public TblClasses(String classIdDisplay, String classId,
			String scheduledTimeDisplay, String scheduledEndTimeDisplay,
			String capacity, String length, String instructorId,
			String descriptionShort, String scheduledDate,
			String actionTextData, String scheduledTime,String actionLinkData,
			String description) {
		
		this.Available = Available;
		ClassIdDisplay = classIdDisplay;
		ClassId = classId;
		ScheduledTimeDisplay = scheduledTimeDisplay;
		ScheduledEndTimeDisplay = scheduledEndTimeDisplay;
		Capacity = capacity;
		Length = length;
		InstructorId = instructorId;
		DescriptionShort = descriptionShort;
		ScheduledDate = scheduledDate;
		ActionTextData = actionTextData;
		ScheduledTime = scheduledTime;
		ActionLinkData = actionLinkData;
		Description = description;
	
	}

	public String getDiffgrId() {
		return diffgrId;
	}

	public void setDiffgrId(String diffgrId) {
		this.diffgrId = diffgrId;
	}

	/**
	 * Only its setter gives it a value; the constructor leaves it null, as it does msdataRowOrder
	 * and diffgrHasChanges.
	 */
	private String diffgrId;

	public String getMsdataRowOrder() {
		return msdataRowOrder;
	}

	public void setMsdataRowOrder(String msdataRowOrder) {
		this.msdataRowOrder = msdataRowOrder;
	}

	private String msdataRowOrder;

	public String getDiffgrHasChanges() {
		return diffgrHasChanges;
	}

	public void setDiffgrHasChanges(String diffgrHasChanges) {
		this.diffgrHasChanges = diffgrHasChanges;
	}

	private String diffgrHasChanges;
	/**
	 * Date, Time and Trainer are stored apart from ScheduledDate, ScheduledTime and InstructorId.
	 * Setting one never updates the other, so callers must pick the one that the filling code
	 * actually populates.
	 */
	private String Date;
	private String Time;
	private String Trainer;

	public String getDate() {
		return Date;
	}

	public void setDate(String date) {
		Date = date;
	}

	public String getTime() {
		return Time;
	}

	public void setTime(String time) {
		Time = time;
	}

	public String getTrainer() {
		return Trainer;
	}

	public void setTrainer(String trainer) {
		Trainer = trainer;
	}

	public String getClassId() {
		return ClassId;
	}

	public void setClassId(String classId) {
		ClassId = classId;
	}

	/**
	 * Each Cid value is a String, so its meaning depends on the text written by whatever code
	 * fills it. It is null until that setter is called.
	 */
	public String getCidIsRegistered() {
		return CidIsRegistered;
	}

	public void setCidIsRegistered(String cidIsRegistered) {
		CidIsRegistered = cidIsRegistered;
	}

	public String getCidIsWebRegistered() {
		return CidIsWebRegistered;
	}

	public void setCidIsWebRegistered(String cidIsWebRegistered) {
		CidIsWebRegistered = cidIsWebRegistered;
	}

	public String getCidOnWaitingList() {
		return CidOnWaitingList;
	}

	public void setCidOnWaitingList(String cidOnWaitingList) {
		CidOnWaitingList = cidOnWaitingList;
	}

	public String getCidOnWebWaitingList() {
		return CidOnWebWaitingList;
	}

	public void setCidOnWebWaitingList(String cidOnWebWaitingList) {
		CidOnWebWaitingList = cidOnWebWaitingList;
	}

	public String getClassIdDisplay() {
		return ClassIdDisplay;
	}

	public void setClassIdDisplay(String classIdDisplay) {
		ClassIdDisplay = classIdDisplay;
	}

	public String getScheduledTimeDisplay() {
		return ScheduledTimeDisplay;
	}

	public void setScheduledTimeDisplay(String scheduledTimeDisplay) {
		ScheduledTimeDisplay = scheduledTimeDisplay;
	}

	public String getScheduledEndTimeDisplay() {
		return ScheduledEndTimeDisplay;
	}

	public void setScheduledEndTimeDisplay(String scheduledEndTimeDisplay) {
		ScheduledEndTimeDisplay = scheduledEndTimeDisplay;
	}

	public String getLength() {
		return Length;
	}

	public void setLength(String length) {
		Length = length;
	}

	public String getInstructorId() {
		return InstructorId;
	}

	public void setInstructorId(String instructorId) {
		InstructorId = instructorId;
	}

	public String getDescriptionShort() {
		return DescriptionShort;
	}

	public void setDescriptionShort(String descriptionShort) {
		DescriptionShort = descriptionShort;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public String getSecondaryTrainerDisplayName() {
		return SecondaryTrainerDisplayName;
	}

	public void setSecondaryTrainerDisplayName(
			String secondaryTrainerDisplayName) {
		SecondaryTrainerDisplayName = secondaryTrainerDisplayName;
	}

	public String getLocation() {
		return Location;
	}

	public void setLocation(String location) {
		Location = location;
	}

	public String getRegistrantNotes() {
		return RegistrantNotes;
	}

	public void setRegistrantNotes(String registrantNotes) {
		RegistrantNotes = registrantNotes;
	}

	public String getRegistrantNotesToDisplay() {
		return RegistrantNotesToDisplay;
	}

	public void setRegistrantNotesToDisplay(String registrantNotesToDisplay) {
		RegistrantNotesToDisplay = registrantNotesToDisplay;
	}

	public String getCapacity() {
		return Capacity;
	}

	public void setCapacity(String capacity) {
		Capacity = capacity;
	}

	public String getScheduledItemStatus() {
		return ScheduledItemStatus;
	}

	public void setScheduledItemStatus(String scheduledItemStatus) {
		ScheduledItemStatus = scheduledItemStatus;
	}

	public String getRegistrantScheduledItemStatus() {
		return RegistrantScheduledItemStatus;
	}

	public void setRegistrantScheduledItemStatus(
			String registrantScheduledItemStatus) {
		RegistrantScheduledItemStatus = registrantScheduledItemStatus;
	}

	/**
	 * ScheduledDateTime is stored on its own and is never derived from ScheduledDate or
	 * ScheduledTime.
	 */
	public String getScheduledDateTime() {
		return ScheduledDateTime;
	}

	public void setScheduledDateTime(String scheduledDateTime) {
		ScheduledDateTime = scheduledDateTime;
	}

	public String getScheduledDate() {
		return ScheduledDate;
	}

	public void setScheduledDate(String scheduledDate) {
		ScheduledDate = scheduledDate;
	}

	public String getScheduledTime() {
		return ScheduledTime;
	}

	public void setScheduledTime(String scheduledTime) {
		ScheduledTime = scheduledTime;
	}

	/**
	 * Price and CidAmtPaid are separate text fields, and the constructor sets neither one.
	 */
	public String getPrice() {
		return Price;
	}

	public void setPrice(String price) {
		Price = price;
	}

	public String getRegistrants() {
		return Registrants;
	}

	public void setRegistrants(String registrants) {
		Registrants = registrants;
	}

	public String getWebRegistrants() {
		return WebRegistrants;
	}

	public void setWebRegistrants(String webRegistrants) {
		WebRegistrants = webRegistrants;
	}

	public String getCidAmtPaid() {
		return CidAmtPaid;
	}

	public void setCidAmtPaid(String cidAmtPaid) {
		CidAmtPaid = cidAmtPaid;
	}

	public String getActionTextData() {
		return ActionTextData;
	}

	public void setActionTextData(String actionTextData) {
		ActionTextData = actionTextData;
	}

	/**
	 * These declarations mix fields the constructor fills, such as ClassId and Description, with
	 * fields it leaves null, such as Price and Location.
	 */
	private String ClassId;
	private String Description;

	private String CidIsRegistered;
	private String CidIsWebRegistered;
	private String CidOnWaitingList;
	private String CidOnWebWaitingList;
	private String ClassIdDisplay;
	private String ScheduledTimeDisplay;
	private String ScheduledEndTimeDisplay;
	private String Length;
	private String InstructorId;
	private String DescriptionShort;
	private String SecondaryTrainerDisplayName;
	private String Location;
	private String RegistrantNotes;
	private String RegistrantNotesToDisplay;
	private String Capacity;
	private String ScheduledItemStatus;
	private String RegistrantScheduledItemStatus;
	private String ScheduledDateTime;
	private String ScheduledDate;
	private String ScheduledTime;
	private String Price;

}
