package com.belratec.brainykids.Models;

public class MyCourse {
}
