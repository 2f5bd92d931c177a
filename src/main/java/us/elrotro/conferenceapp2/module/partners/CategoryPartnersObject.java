package us.elrotro.conferenceapp2.module.partners;

/** Element type of PartnersListFragment's unused categoryPartners list. */
class CategoryPartnersObject {
}
